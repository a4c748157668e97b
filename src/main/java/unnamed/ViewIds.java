package unnamed;

/** The view ids under the name the code uses for them: R.id itself. */
public class ViewIds extends com.mivitra.coastcabdriver.R.id {
}
