/*
 * Lets several threads call the Observer side of a wrapped subject while the subject sees one call
 * at a time. A thread that sets emitting under the monitor forwards its event outside the lock,
 * then drains anything queued meanwhile in emitLoop. The first terminal event sets done, and after
 * that further events are dropped, disposables are disposed and errors go to RxJavaPlugins.
 * Subscribing and the status queries go straight to the wrapped subject.
 */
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
public final class SerializedSubject<T> extends Subject<T>
        implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

    public SerializedSubject(Subject<T> actual) {
        this.actual = actual;
    }

    @Override
    public void subscribeActual(io.reactivex.Observer<? super T> observer) {
        // Observers subscribe to the wrapped subject itself, so only incoming events pass through
        // the serialization below.
        actual.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // cancel starts true so that a disposable arriving after termination is disposed instead
        // of forwarded.
        boolean cancel = true;
        // The volatile done is read once without the lock as a fast path and again under it,
        // because another thread may terminate in between.
        if (!done) {
            synchronized (this) {
                if (!done) {
                    // Another thread is emitting, so the event is queued and that thread replays
                    // it from emitLoop.
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = this.queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<>(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(disposable));
                        return;
                    }
                    emitting = true;
                    cancel = false;
                }
            }
        }
        if (cancel) {
            disposable.dispose();
        } else {
            // The event is delivered outside the lock so the wrapped subject's callbacks never run
            // while the monitor is held. emitLoop then delivers whatever was queued meanwhile.
            actual.onSubscribe(disposable);
            emitLoop();
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = this.queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        actual.onNext(t);
        // Trace: thread A is inside actual.onNext(x) when thread B calls onNext(y). B sees
        // emitting, queues y and returns. A's emitLoop then takes the queue, delivers y, finds no
        // queue and clears emitting.
        emitLoop();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            // Errors after termination never reach the wrapped subject. They go to RxJavaPlugins.onError.
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                // Another thread terminated between the unlocked check and taking the lock.
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = this.queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    // The error goes to the front of the queue. When emitLoop reaches it, test
                    // returns true and forEachWhile stops, so items behind it are not delivered.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                emitting = true;
                reportError = false;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        // No emitLoop follows, because done is already set and no other call can have queued
        // anything.
        actual.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = this.queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                // Completion is appended at the end, so items already queued are delivered before
                // it.
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }
        actual.onComplete();
    }

    /**
     * Takes the whole queue under the lock and drains it outside, looping because more may be
     * queued while draining. emitting is cleared only under the lock when no queue is found. A
     * racing caller therefore either queues an event for the next pass or finds emitting false and
     * delivers the event itself.
     */
    public void emitLoop() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            q.forEachWhile(this);
        }
    }

    @Override
    public boolean test(Object o) {
        // acceptFull hands the event to the wrapped subject and returns true for a terminal event,
        // which ends the drain.
        return NotificationLite.acceptFull(o, actual);
    }

    @Override public boolean hasObservers() { return actual.hasObservers(); }
    @Override public boolean hasThrowable() { return actual.hasThrowable(); }
    @Override public Throwable getThrowable() { return actual.getThrowable(); }
    @Override public boolean hasComplete() { return actual.hasComplete(); }

    public final Subject<T> actual;
    /**
     * Guarded by this object's monitor, and null when nothing is waiting.
     */
    public AppendOnlyLinkedArrayList<Object> queue;
    /**
     * True while one thread owns delivery, and read and written only under the monitor.
     */
    public boolean emitting;
    /**
     * Volatile so the unlocked fast-path checks see termination set by another thread.
     */
    public volatile boolean done;
}
