// Stand-in for daimajia AndroidSwipeLayout's com.daimajia.swipe.SwipeLayout (not served by Maven Central).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout whose last child is the surface view. Dragging the surface away from an edge that
 * has a bottom view (addDrag) slides the surface off by that view's width and reveals it; dragging
 * back or close() slides it home again.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public enum Status { Close, Open, Middle }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge currentEdge = DragEdge.Right;
    private Status status = Status.Close;
    private float downX;
    private float downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset(getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX());
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void addDrag(DragEdge dragEdge, View child) {
        dragEdges.put(dragEdge, child);
        if (child.getParent() == null) addView(child, 0);
        child.setVisibility(INVISIBLE);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return dragEdges.get(currentEdge);
    }

    public Status getOpenStatus() {
        return status;
    }

    /**
     * Sets the open offset at once, with no animation, and calls onStartOpen and onOpen back to
     * back. The real SwipeLayout's open() slides the surface there smoothly by default.
     */
    public void open() {
        View bottom = getCurrentBottomView();
        if (bottom == null) return;
        for (SwipeListener l : listeners) l.onStartOpen(this);
        applyOffset(openOffset());
        status = Status.Open;
        for (SwipeListener l : listeners) l.onOpen(this);
    }

    /**
     * Snaps the surface home at once, with no animation. The real SwipeLayout's close() slides it
     * back smoothly by default.
     */
    public void close() {
        if (status == Status.Close) return;
        for (SwipeListener l : listeners) l.onStartClose(this);
        applyOffset(0);
        status = Status.Close;
        for (SwipeListener l : listeners) l.onClose(this);
    }

    public void toggle() {
        if (status == Status.Open) close(); else open();
    }

    /** The surface offset when fully open: off to the left for the right edge, and the reverse. */
    private float openOffset() {
        // Top and Bottom edges are handled sideways here: the surface moves by the bottom view's
        // width, and onUpdate always gets 0 as topOffset. The real SwipeLayout swipes those edges
        // vertically.
        View bottom = getCurrentBottomView();
        int width = bottom == null ? 0 : bottom.getWidth();
        return currentEdge == DragEdge.Left ? width : -width;
    }

    private void applyOffset(float offset) {
        View surface = getSurfaceView();
        View bottom = getCurrentBottomView();
        if (surface == null) return;
        surface.setTranslationX(offset);
        if (bottom != null && bottom != surface) {
            bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
            if (showMode == ShowMode.PullOut) {
                // The bottom view travels with the surface instead of lying still under it.
                int width = bottom.getWidth();
                bottom.setTranslationX(currentEdge == DragEdge.Left ? offset - width : offset + width);
            } else {
                bottom.setTranslationX(0);
            }
        }
        for (SwipeListener l : listeners) l.onUpdate(this, (int) offset, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getCurrentBottomView();
        if (bottomView != null && getSurfaceView() != null) {
            // The bottom view sits at its edge of the row.
            int w = bottomView.getMeasuredWidth();
            int l = currentEdge == DragEdge.Left ? 0 : getWidth() - w;
            bottomView.layout(l, bottomView.getTop(), l + w, bottomView.getBottom());
            applyOffset(status == Status.Open ? openOffset() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCurrentBottomView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCurrentBottomView() == null) return super.onTouchEvent(ev);
        float full = openOffset();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float offset = downOffset + ev.getX() - downX;
                // Kept between closed (0) and fully open.
                offset = full < 0 ? Math.max(full, Math.min(0, offset)) : Math.min(full, Math.max(0, offset));
                applyOffset(offset);
                status = offset == 0 ? Status.Close : offset == full ? Status.Open : Status.Middle;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                // This stub always reports a velocity of 0 on release. The real SwipeLayout passes
                // the release velocity measured by its drag helper.
                for (SwipeListener l : listeners) l.onHandRelease(this, 0f, 0f);
                float offset = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
                // Past half way it snaps open, otherwise it snaps shut.
                if (full != 0 && Math.abs(offset) > Math.abs(full) / 2) {
                    status = Status.Middle;
                    open();
                } else {
                    status = Status.Middle;
                    close();
                }
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
