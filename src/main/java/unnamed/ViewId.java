package unnamed;

/** The view ids under the second name the code uses for them: R.id itself. */
public class ViewId extends com.mivitra.coastcabdriver.R.id {
}
