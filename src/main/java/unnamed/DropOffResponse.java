package unnamed;

/** The reply to dropping off the passenger: the code and, on 200, the trip's receipt. */
public class DropOffResponse {
    private int returnCode;
    private Receipt response;

    public int getReturnCode() {
        return returnCode;
    }

    public Receipt getResponse() {
        return response;
    }
}
