package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.Subject;

/**
 * Wraps a subject and serializes the calls made to it; events that arrive while
 * another thread is emitting are queued and delivered by that thread.
 */
public final class mz1<T> extends Subject<T>
        implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

    public mz1(Subject<T> actual) {
        this.a = actual;
    }

    @Override
    public void subscribeActual(io.reactivex.Observer<? super T> observer) {
        a.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        boolean cancel = true;
        // Unlocked check of the terminal flag as a fast path. It is checked again under the lock
        // because another thread may set it meanwhile.
        if (!d) {
            synchronized (this) {
                if (!d) {
                    // Another thread is emitting, so the event is queued and that thread replays
                    // it from F.
                    if (b) {
                        AppendOnlyLinkedArrayList<Object> q = this.c;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<>(4);
                            c = q;
                        }
                        q.add(NotificationLite.disposable(disposable));
                        return;
                    }
                    b = true;
                    cancel = false;
                }
            }
        }
        // Once terminated, a new disposable is disposed at once rather than passed on.
        if (cancel) {
            disposable.dispose();
        } else {
            a.onSubscribe(disposable);
            F();
        }
    }

    @Override
    public void onNext(T t) {
        if (d) {
            return;
        }
        synchronized (this) {
            if (d) {
                return;
            }
            if (b) {
                AppendOnlyLinkedArrayList<Object> q = this.c;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    c = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            b = true;
        }
        a.onNext(t);
        F();
    }

    @Override
    public void onError(Throwable t) {
        if (d) {
            // Errors after termination never reach the wrapped subject. They go to RxJavaPlugins.onError.
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (d) {
                reportError = true;
            } else {
                // The terminal flag is set before queuing, so later calls are dropped even while
                // the error waits in the queue.
                d = true;
                if (b) {
                    AppendOnlyLinkedArrayList<Object> q = this.c;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        c = q;
                    }
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                b = true;
                reportError = false;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        a.onError(t);
    }

    @Override
    public void onComplete() {
        if (d) {
            return;
        }
        synchronized (this) {
            if (d) {
                return;
            }
            d = true;
            if (b) {
                AppendOnlyLinkedArrayList<Object> q = this.c;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    c = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            b = true;
        }
        a.onComplete();
    }

    /**
     * Each pass takes the whole queue under the lock and replays it outside the lock. The emitting
     * flag is cleared only after the queue is seen empty under the lock, so an event queued
     * meanwhile is never stranded.
     */
    public void F() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = c;
                if (q == null) {
                    b = false;
                    return;
                }
                c = null;
            }
            q.forEachWhile(this);
        }
    }

    @Override
    public boolean test(Object o) {
        return NotificationLite.acceptFull(o, a);
    }

    @Override public boolean hasObservers() { return a.hasObservers(); }
    @Override public boolean hasThrowable() { return a.hasThrowable(); }
    @Override public Throwable getThrowable() { return a.getThrowable(); }
    @Override public boolean hasComplete() { return a.hasComplete(); }

    public final Subject<T> a;
    public AppendOnlyLinkedArrayList<Object> c;
    public boolean b;
    public volatile boolean d;
}
