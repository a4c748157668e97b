// Stand-in for the Android Support Library's android.support.v4.app.Fragment (Google Maven only), which Glide 3.7 names in its with(...) overloads.
package android.support.v4.app;

/** No app code uses it; it lets javac resolve Glide.with and Glide's instanceof checks load. */
public class Fragment {
}
