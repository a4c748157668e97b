package unnamed;

import java.io.Serializable;

/**
 * The back end's current state of one booking: a return code (200 when found) and the booking.
 */
public class BookStatusResponse implements Serializable {
    private int returnCode;
    private Book response;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public Book getResponse() {
        return response;
    }

    public void setResponse(Book response) {
        this.response = response;
    }
}
