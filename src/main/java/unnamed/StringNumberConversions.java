package unnamed;

import java.math.BigDecimal;

public class StringNumberConversions extends i82 {
    /**
     * Returns null when the text fails c82.a.matches or the parse still throws
     * NumberFormatException; the match check runs before any parse.
     */
    public static final BigDecimal toBigDecimalOrNull(String $this$toBigDecimalOrNull) {
        BigDecimal result = null;
        try {
            if (c82.a.matches($this$toBigDecimalOrNull)) {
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
            if (c82.a.matches($this$toDoubleOrNull)) {
                result = Double.parseDouble($this$toDoubleOrNull);
            }
        } catch (NumberFormatException ignored) {

        }
        return result;
    }
}
