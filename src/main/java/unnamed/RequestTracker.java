package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

/**
 * A class for tracking, pausing, and restarting requests.
 */
public class RequestTracker {
  // Requests are held weakly.
  public final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap<Request,
      Boolean>());
  // A list of requests that have not completed and are queued to be run again. We use this list to
  // maintain hard references to these requests to ensure that they are not garbage collected
  // before they start running or while they are paused.
  public final List<Request> pendingRequests = new ArrayList<>();
  public boolean isPaused;

  /**
   * Starts tracking the given request.
   */
  public void runRequest(Request request) {
    // Always tracked weakly; the hard reference in pendingRequests is added only while paused.
    requests.add(request);
    if (!isPaused) {
      request.begin();
    } else {
      pendingRequests.add(request);
    }
  }

  /**
   * Clears all tracked requests and drops the pending ones.
   */
  public void clearAndRecycleRequests() {
    // A snapshot is iterated so changes to the set during the loop do not disturb the iteration.
    for (Request request : Util.getSnapshot(requests)) {
      request.clear();
    }
    pendingRequests.clear();
  }

  /**
   * Stops tracking the given request.
   *
   * @param request The request to remove.
   */
  public void removeRequest(Request request) {
    requests.remove(request);
    pendingRequests.remove(request);
  }

  /**
   * Pauses all running requests managed by this class and does not restart them until {@link
   * #resumeRequests()} is called.
   */
  public void pauseRequests() {
    isPaused = true;
    // Only running requests are paused and held; idle ones stay weakly tracked.
    for (Request request : Util.getSnapshot(requests)) {
      if (request.isRunning()) {
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Starts any requests that are not complete, not cancelled and not running.
   */
  public void resumeRequests() {
    isPaused = false;
    for (Request request : Util.getSnapshot(requests)) {
      // Requests that never ran while paused are started here too, not just those in
      // pendingRequests.
      if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
        request.begin();
      }
    }
    // Started requests no longer need the hard references.
    pendingRequests.clear();
  }

  /**
   * Pauses every request that is neither complete nor cancelled, then starts it again, or queues
   * it as pending while this tracker is paused.
   */
  public void restartRequests() {
    for (Request request : Util.getSnapshot(requests)) {
      if (!request.isComplete() && !request.isCancelled()) {
        // Pausing first makes begin restart requests that were already running.
        request.pause();
        if (!isPaused) {
          request.begin();
        } else {
          pendingRequests.add(request);
        }
      }
    }
  }
}
