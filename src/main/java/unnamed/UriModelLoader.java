/*
 * Glide model loader for Uri inputs that routes by scheme. File, content and android.resource URIs
 * go to the subclass's builders, while http and https URIs are turned into a GlideUrl and passed
 * to the wrapped URL loader. Subclasses supply buildFileLoadData and buildUriLoadData for a given
 * output type.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

public abstract class UriModelLoader<T> implements ModelLoader<Uri, T> {
    public final Context context;
    public final ModelLoader<GlideUrl, T> urlLoader;

    public UriModelLoader(Context context, ModelLoader<GlideUrl, T> urlLoader) {
        this.context = context;
        this.urlLoader = urlLoader;
    }

    @Override
    public final DataFetcher<T> getResourceFetcher(Uri uri, int width, int height) {
        String scheme = uri.getScheme();

        DataFetcher<T> result = null;

        if (isLocalScheme(scheme)) {
            // Among local URIs, those that ResourceUriUtils recognizes as Android resource URIs
            // are converted to a path and loaded as files; other local URIs are passed on as the
            // Uri itself.
            if (ResourceUriUtils.isAndroidResourceUri(uri)) {
                String path = ResourceUriUtils.getResourcePath(uri);
                result = buildFileLoadData(context, path);
            } else {
                result = buildUriLoadData(context, uri);
            }
        } else if (urlLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            result = urlLoader.getResourceFetcher(new GlideUrl(uri.toString()), width, height);
        }

        return result;
    }

    public static boolean isLocalScheme(String scheme) {
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    public abstract DataFetcher<T> buildFileLoadData(Context context, String filePath);

    public abstract DataFetcher<T> buildUriLoadData(Context context, Uri uri);
}
