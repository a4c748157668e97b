package unnamed;

public class IllegalInstantException extends IllegalArgumentException {

    /** Serialization version. */
    public static final long serialVersionUID = 2858712538216L;

    /**
     * Creates an Exception with the given message.
     * 
     * @param message the message
     */
    public IllegalInstantException(String message) {
        super(message);
    }

    /**
     * Creates an Exception with the given message, including the instant.
     * 
     * @param localInstant the local milliseconds from the epoch
     * @param tzId the time zone id, null won't output the timezone id in the message
     */
    public IllegalInstantException(long localInstant, String tzId) {
        super(createMessage(localInstant, tzId));
    }

    /**
     * The local instant is formatted to milliseconds. A null tzId leaves out the bracketed zone
     * suffix.
     */
    public static String createMessage(long instantLocal, String tzId) {
        final String s = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").print(new org.joda.time.Instant(instantLocal));
        return "Illegal instant due to time zone offset transition (daylight savings time 'gap'): " + s +
        (tzId != null ? " (" + tzId + ")" : "");
    }

    /**
     * Checks whether the exception is, or is caused by, an illegal instant exception.
     * 
     * @param e the exception to check.
     * @return true if the exception is an instance of this class or has a nested cause
     *         of this class.
     */
    public static boolean isIllegalInstant(Throwable e) {
        // e must not be null: a null reaches e.getCause() and throws NullPointerException.
        if (e instanceof IllegalInstantException) {
            return true;
        }
        // This walks the cause chain recursively. The guard stops at a throwable that reports
        // itself as its own cause.
        if (e.getCause() != null && e.getCause() != e) {
            return isIllegalInstant(e.getCause());
        }
        return false;
    }

}
