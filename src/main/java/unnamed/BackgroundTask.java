package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.internal.concurrent.TaskQueue;

/**
 * Unit of work that belongs to at most one TaskQueue. Subclasses implement runOnce.
 */
public abstract class BackgroundTask {

    public final String taskName;
    public final boolean daemon;
    public TaskQueue queue;

    public long executeAtNanos;

    /**
     * Creates a new task.
     *
     * @param name    Task name.
     * @param daemon  Whether this is a daemon task.
     */
    public BackgroundTask(String name, boolean daemon) {
        taskName = name;
        this.daemon = daemon;
        // -1 marks a task with no scheduled time.
        executeAtNanos = -1L;
    }

    /**
     * Kotlin default-argument constructor: bit 2 of {@code mask} selects the default daemon value of true.
     */
    public BackgroundTask(String name, boolean daemon, int mask, DefaultConstructorMarker marker) {
        // When mask has the value-2 bit set, the daemon argument is ignored and true is used.
        this(name, (mask & 2) != 0 ? true : daemon);
    }

    /**
     * Returns whether this is a daemon task.
     */
    public final boolean isDaemon() {
        return daemon;
    }

    /**
     * Returns the name of this task.
     */
    public final String getTaskName() {
        return taskName;
    }

    /**
     * Returns the scheduled execution time in nanoseconds, or -1 if none was set.
     */
    public final long getExecuteAtNanos() {
        return executeAtNanos;
    }

    /**
     * Returns the queue this task is attached to, or null.
     */
    public final TaskQueue getQueue() {
        return queue;
    }

    /**
     * Attaches this task to {@code queue}; a task may belong to only one queue.
     */
    public final void attachToQueue(TaskQueue queue) {
        // Reattaching to the same queue does nothing. Attaching to a different queue throws, and
        // nothing here ever clears queue.
        TaskQueue current = this.queue;
        if (current == queue){
            return;
        } else if (current == null){
            this.queue = queue;
        } else {
            throw new IllegalStateException("task is in multiple queues".toString());
        }
    }

    public final void setExecuteAtNanos(long executeAtNanos){
        this.executeAtNanos = executeAtNanos;
    }

    @Override
    public String toString(){
        return taskName;
    }

    public abstract long runOnce();
}
