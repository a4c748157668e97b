/*
 * Looks up the version name of an installed package through the package manager of a shared
 * context, returning an empty string when no context is available or when the lookup throws, after
 * logging it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionHelper {
    public static final String TAG = "h";
 
    public static String getVersion (String packageName) {
        Context context = ContextProvider.getContext();
        String version = "";
        if (context == null) {
            return version;
        }
        try {
            PackageInfo packageinfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            // versionName can itself be null, which is then returned as is.
            version = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.d(TAG, "getVersion NameNotFoundException : " + ex.getMessage());
        } catch (Exception ex) {
            Logger.d(TAG, "getVersion: " + ex.getMessage());
        } catch (Throwable throwable) {
            Logger.d(TAG, "throwable");
        }
        return version;
    }
}
