package unnamed;

/**
 * Outcome of an HttpRequest: errorCode 0 means no transport error, statusCode is the HTTP status.
 */
public class HttpResult {
    public int errorCode;
    public int statusCode;
}
