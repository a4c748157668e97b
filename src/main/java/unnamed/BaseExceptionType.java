package unnamed;

/**
 * Marker base of ExceptionFilter (piece of an unidentified SDK); it declares no members of its own.
 */
public interface BaseExceptionType {
}
