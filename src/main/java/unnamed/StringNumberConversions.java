package unnamed;

import java.math.BigDecimal;

public class StringNumberConversions {
    /**
     * Returns null when the text fails the ScreenFloatValueRegEx match or the parse still throws
     * NumberFormatException; the match check runs before any parse.
     */
    public static final BigDecimal toBigDecimalOrNull(String $this$toBigDecimalOrNull) {
        BigDecimal result = null;
        try {
            if (ScreenFloatValueRegEx.value.matches($this$toBigDecimalOrNull)) {
                result = new BigDecimal($this$toBigDecimalOrNull);
            }
        } catch (NumberFormatException ignore) {

        }
        return result;
    }

    /**
     * Same null-on-failure rule as toBigDecimalOrNull, giving a boxed Double.
     */
    public static final Double toDoubleOrNull(String $this$toDoubleOrNull) {
        Double result = null;
        try {
            if (ScreenFloatValueRegEx.value.matches($this$toDoubleOrNull)) {
                result = Double.parseDouble($this$toDoubleOrNull);
            }
        } catch (NumberFormatException ignored) {

        }
        return result;
    }
}
