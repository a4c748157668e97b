package unnamed;

import kotlin.text.StringsKt;

/**
 * The Kotlin text functions the Java screens call, in the form Kotlin compiles calls with default
 * arguments: the trailing mask and marker are the compiler's and are not read.
 */
public final class SettingsKt {
    private SettingsKt() {
    }

    public static boolean equals(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }

    public static boolean isSameString(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return text != null && StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return text != null && StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return text == null ? null : StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }

    public static String replaceText(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return replace(text, oldValue, newValue, ignoreCase, mask, marker);
    }
}
