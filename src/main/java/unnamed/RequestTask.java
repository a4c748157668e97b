/*
 * Runnable that executes one HttpRequest, records the time elapsed since startTime and reports
 * success or failure to RequestOwner.onResult.
 */
package unnamed;

import android.os.SystemClock;

public final class RequestTask implements Runnable {
    public RequestOwner owner;
    public HttpRequest request;
    /**
     * Must be an elapsedRealtime reading, because run subtracts it from that clock.
     */
    public long startTime;

    public RequestTask(RequestOwner owner, HttpRequest httpRequest, long startTime) {
        this.owner = owner;
        this.request = httpRequest;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        boolean success = false;
        // Any Throwable, including one from execute, leaves success false. In that case
        // elapsedTime and setActive(false) are skipped, but onResult still runs.
        try {
            HttpResult result = this.request.execute();
            this.request.elapsedTime = SystemClock.elapsedRealtime() - this.startTime;
            this.request.setActive(false);
            // Success requires both errorCode 0 and HTTP status 200, so a status of 204 counts as
            // failure.
            if (result.errorCode == 0 && result.statusCode == 200) {
                success = true;
            }
        } catch (Throwable ignored) {
        }
        RequestOwner.onResult(this.owner, success);
    }
}
