package unnamed;

import java.io.Serializable;

/**
 * The back end's answer to a booking action such as arrival: a return code (1 means done) and the
 * no-show countdown in minutes that starts with it.
 */
public class BookActionResponse implements Serializable {
    private int returnCode;
    private Integer durationCountdownNoshow;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public Integer getDurationCountdownNoshow() {
        return durationCountdownNoshow;
    }

    public void setDurationCountdownNoshow(Integer durationCountdownNoshow) {
        this.durationCountdownNoshow = durationCountdownNoshow;
    }
}
