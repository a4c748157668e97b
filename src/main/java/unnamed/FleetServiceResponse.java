package unnamed;

import java.io.Serializable;

/**
 * The fleet's settings for one vehicle type (what the driver may change in a booking, such as the
 * destination), with its return code.
 */
public class FleetServiceResponse implements Serializable {
    private int returnCode;
    private VehicleInfo response;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public VehicleInfo getResponse() {
        return response;
    }

    public void setResponse(VehicleInfo response) {
        this.response = response;
    }
}
