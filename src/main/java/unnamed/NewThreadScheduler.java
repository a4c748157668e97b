package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.schedulers.RxThreadFactory;
import java.util.concurrent.ThreadFactory;

/**
 * Scheduler that creates a {@link NewThreadWorker} backed by its thread factory for each
 * worker.
 */
public final class NewThreadScheduler extends Scheduler {
    public static final RxThreadFactory THREAD_FACTORY;

    public final ThreadFactory threadFactory;

    static {
        // The priority comes from the system property, defaults to NORM_PRIORITY when unset or
        // unparsable, and is clamped to MIN_PRIORITY..MAX_PRIORITY; 15 becomes 10, 0 becomes 1.
        THREAD_FACTORY = new RxThreadFactory("RxNewThreadScheduler", Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY))));
    }
    
    /**
     * Constructs a scheduler backed by the shared default thread factory.
     */
    public NewThreadScheduler() {
        this(THREAD_FACTORY);
    }

    /**
     * Constructs a scheduler backed by the given thread factory.
     *
     * @param threadFactory the factory for the threads that back this scheduler's workers
     */
    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Worker createWorker() {
        // Each call builds a new worker on the configured factory.
        return new NewThreadWorker(threadFactory);
    }
}
