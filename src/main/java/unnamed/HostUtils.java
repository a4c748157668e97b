package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

public final class HostUtils {
    private HostUtils() {
    }

    /**
     * True for a domain name or an IPv4 address literal, as android.util.Patterns.DOMAIN_NAME accepts them.
     */
    public static boolean isValidHost(String host) {
        return !TextUtils.isEmpty(host) && Patterns.DOMAIN_NAME.matcher(host).matches();
    }
}
