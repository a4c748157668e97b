package unnamed;

/** The reply to reporting a no-show: the code and whether the driver is still on shift. */
public class NoShowResponse {
    private int returnCode;
    private Boolean onShift;

    public int getReturnCode() {
        return returnCode;
    }

    public Boolean getOnShift() {
        return onShift;
    }
}
