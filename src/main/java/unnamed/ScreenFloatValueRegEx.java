package unnamed;

import kotlin.text.Regex;

/**
 * The screening pattern that Double.valueOf documents for its accepted input (decimal and hexadecimal forms, NaN,
 * Infinity, an optional type suffix and surrounding control characters), as kotlin.text once kept it.
 */
public final class ScreenFloatValueRegEx {
    public static final Regex value;

    static {
        String digits = "(\\p{Digit}+)";
        String hexDigits = "(\\p{XDigit}+)";
        String exp = "[eE][+-]?" + digits;
        String hexString = "(0[xX]" + hexDigits + "(\\.)?)|" + "(0[xX]" + hexDigits + "?(\\.)" + hexDigits + ")";
        String number = "(" + digits + "(\\.)?(" + digits + "?)(" + exp + ")?)|"
                + "(\\.(" + digits + ")(" + exp + ")?)|"
                + "((" + hexString + ")[pP][+-]?" + digits + ")";
        value = new Regex("[\\x00-\\x20]*[+-]?(NaN|Infinity|((" + number + ")[fFdD]?))[\\x00-\\x20]*");
    }

    private ScreenFloatValueRegEx() {
    }
}
