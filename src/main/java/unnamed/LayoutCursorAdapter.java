/*
 * Abstract cursor adapter that builds each list row and each drop-down row by inflating a layout
 * resource, leaving subclasses to fill those views from the cursor in bindView.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class LayoutCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
    public LayoutInflater inflater;
    @LayoutRes
    public int layout, dropDownLayout;

    @Deprecated
    public LayoutCursorAdapter(Context context, @LayoutRes int layout, Cursor cursor, boolean autoRequery)  {
        super(context, cursor, autoRequery);
        this.layout = layout;
        // The drop-down starts with the main row layout; the public field can be reassigned later
        // to give drop-downs their own layout.
        this.dropDownLayout = layout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the inflated root the parent's layout
        // params without adding it to the parent.
        return inflater.inflate(layout, viewGroup, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(dropDownLayout, viewGroup, false);
    }
}
