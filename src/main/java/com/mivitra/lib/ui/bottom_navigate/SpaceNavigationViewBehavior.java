/*
 * Keeps a bottom navigation view clear of snackbars and hides or shows it as nested content
 * scrolls in a CoordinatorLayout. The layout links the view to any snackbar through
 * layoutDependsOn and calls onDependentViewChanged whenever the snackbar moves. Accepting vertical
 * scrolls in onStartNestedScroll is what lets onNestedScroll receive each consumed scroll step.
 */
package com.mivitra.lib.ui.bottom_navigate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import unnamed.ViewTranslator;
import kotlin.jvm.internal.Intrinsics;

public final class SpaceNavigationViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Behaviors named in a layout_behavior attribute are created through this constructor.
     */
    public SpaceNavigationViewBehavior(Context context,
            AttributeSet attrs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child,
            View dependency) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(dependency, "dependency");
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
            V child, View dependency) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(dependency, "dependency");
        // The lift equals the snackbar's visible height. A height of 120 at translation 0 gives
        // -120, so the view rises 120 px, and at translation 120 the result is 0. The min keeps
        // the view from moving below its resting place.
        float translationY = Math.min(0.0F,
                dependency.getTranslationY() - (float) dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
            V child, View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        Intrinsics.checkNotNullParameter(coordinatorLayout,
                "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only the sign counts here. A positive value targets an offset of the view's full height,
        // a negative value returns it to 0, and zero changes nothing.
        if (dyConsumed > 0) {
            ViewTranslator.INSTANCE.translateY(child, (float) child.getHeight());
        } else if (dyConsumed < 0) {
            ViewTranslator.INSTANCE.translateY(child, 0.0F);
        }

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
            V child, View directTargetChild,
            View target, int axes) {
        Intrinsics.checkNotNullParameter(coordinatorLayout,
                "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(directTargetChild,
                "directTargetChild");
        Intrinsics.checkNotNullParameter(target, "target");
        // 2 is the vertical scroll axis flag, and other axes fall back to the default answer.
        return axes == 2 || super
                .onStartNestedScroll(coordinatorLayout, child,
                        directTargetChild, target, axes);
    }

    public SpaceNavigationViewBehavior() {}
}
