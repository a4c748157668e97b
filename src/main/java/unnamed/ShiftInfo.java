package unnamed;

import java.io.Serializable;

/**
 * The driver's shift rules for no-shows: whether the shift is active, whether a no-show
 * countdown applies first, and its length in minutes.
 */
public class ShiftInfo implements Serializable {
    private boolean isActive;
    private boolean applyCountDown;
    private Long countdownDuration;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean getApplyCountDown() {
        return applyCountDown;
    }

    public void setApplyCountDown(boolean applyCountDown) {
        this.applyCountDown = applyCountDown;
    }

    public Long getCountdownDuration() {
        return countdownDuration;
    }

    public void setCountdownDuration(Long countdownDuration) {
        this.countdownDuration = countdownDuration;
    }
}
