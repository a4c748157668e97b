package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Recognises file:///android_asset/... URIs and gives their path inside the assets, as Glide 3's package-private
 * AssetUriParser does for UriModelLoader.
 */
public final class ResourceUriUtils {
    private static final String ASSET_PATH_SEGMENT = "android_asset";
    private static final String ASSET_PREFIX = ContentResolver.SCHEME_FILE + ":///" + ASSET_PATH_SEGMENT + "/";

    private ResourceUriUtils() {
    }

    public static boolean isAndroidResourceUri(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && ASSET_PATH_SEGMENT.equals(uri.getPathSegments().get(0));
    }

    public static String getResourcePath(Uri uri) {
        return uri.toString().substring(ASSET_PREFIX.length());
    }
}
