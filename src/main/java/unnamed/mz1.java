package unnamed;

/**
 * Wraps a subject and serializes the calls made to it; events that arrive while
 * another thread is emitting are queued and delivered by that thread.
 */
public final class mz1<T> extends nz1<T>
        implements cz1.a<Object> {

    public mz1(nz1<T> actual) {
        this.a = actual;
    }

    @Override
    public void x(gw1<? super T> observer) {
        a.b(observer);
    }

    @Override
    public void onSubscribe(ow1 disposable) {
        boolean cancel = true;
        // Unlocked check of the terminal flag as a fast path. It is checked again under the lock
        // because another thread may set it meanwhile.
        if (!d) {
            synchronized (this) {
                if (!d) {
                    // Another thread is emitting, so the event is queued and that thread replays
                    // it from F.
                    if (b) {
                        cz1<Object> q = this.c;
                        if (q == null) {
                            q = new cz1<>(4);
                            c = q;
                        }
                        q.a(gz1.disposable(disposable));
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
                cz1<Object> q = this.c;
                if (q == null) {
                    q = new cz1<>(4);
                    c = q;
                }
                q.a(gz1.next(t));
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
            // Errors after termination never reach the wrapped subject. They go to jz1.p.
            jz1.p(t);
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
                    cz1<Object> q = this.c;
                    if (q == null) {
                        q = new cz1<>(4);
                        c = q;
                    }
                    q.c(gz1.error(t));
                    return;
                }
                b = true;
                reportError = false;
            }
        }
        if (reportError) {
            jz1.p(t);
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
                cz1<Object> q = this.c;
                if (q == null) {
                    q = new cz1<>(4);
                    c = q;
                }
                q.a(gz1.complete());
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
            cz1<Object> q;
            synchronized (this) {
                q = c;
                if (q == null) {
                    b = false;
                    return;
                }
                c = null;
            }
            q.b(this);
        }
    }

    @Override
    public boolean a(Object o) {
        return gz1.acceptFull(o, a);
    }

    public final nz1<T> a;
    public cz1<Object> c;
    public boolean b;
    public volatile boolean d;
}
