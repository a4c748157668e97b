package unnamed;

/**
 * A request that RequestTask runs: execute performs it, and the task then records how long it took and marks it
 * inactive.
 */
public abstract class HttpRequest {
    public long elapsedTime;
    public volatile boolean active;

    public abstract HttpResult execute() throws Exception;

    public void setActive(boolean active) {
        this.active = active;
    }
}
