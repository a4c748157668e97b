package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that remembers the page fragments it has created, so the page at a
 * position can be reached while it is alive.
 */
public abstract class FragmentCachePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private final SparseArray<T> fragments = new SparseArray<>();

    public FragmentCachePagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments.put(position, (T) item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The live fragment of the page at [position], or null when it is not created. */
    @Nullable
    public T getFragment(int position) {
        return fragments.get(position);
    }
}
