package unnamed;

/**
 * A failed map-provider call: code 1 the map token was refused, 2 the provider answered with an
 * error (error holds "statusCode;1"), 3 no answer.
 */
public class RouteError extends RouteResult {
    private final int code;
    private final String error;

    public RouteError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
