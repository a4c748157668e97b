/*
 * Android InputFilter that rejects inserted text containing listed punctuation, surrogates or
 * other-symbol characters. It does so by returning an empty string in place of that text.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class ForbiddenCharsFilter implements InputFilter {

    /**
     * The bracket class lists the characters that cause rejection. The hyphen sits last so it is
     * taken literally.
     */
    public Pattern forbiddenPattern;

    public ForbiddenCharsFilter() {
        this.forbiddenPattern = Pattern.compile("[!@#$%&*()_^=|<>?{}/\"\\[\\]~-]");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dest, "dest");
        // The pattern is searched over the whole source, not only from start to end, so one
        // forbidden character anywhere rejects all of it.
        if (!this.forbiddenPattern.matcher(source).find()) {
            // Reject surrogates (type 19) and other symbols (type 28), such as emoji.
            for (int index = start; index < end; index++) {
                switch (Character.getType(source.charAt(index))) {
                    case 19:
                    case 28:
                        return "";
                    default:
                        break;
                }
            }
            return source;
        }
        return "";
    }
}
