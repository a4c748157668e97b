/*
 * Pairs a reference rectangle with a region in shared container coordinates. It crops a bitmap to
 * the region by scaling from reference units to pixels.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectPair {
	public final Rect reference;
	public final Rect region;

	public RectPair(Rect reference, Rect region) {
		this.reference = reference;
		this.region = region;
	}

	public static RectPair fromRects(RectF container, RectF parent, RectF child) {
		return new RectPair(
			relativeRect(container, parent),
			relativeRect(container, child)
		);
	}

	public static Rect relativeRect(RectF parent, RectF child) {
		float offsetX = parent.left;
		float offsetY = parent.top;
		// Each edge is shifted by the parent's top-left corner and rounded. For example, child
		// left 30.6 with parent left 10 gives 21.
		int left = Math.round(child.left - offsetX);
		int top = Math.round(child.top - offsetY);
		int right = Math.round(child.right - offsetX);
		int bottom = Math.round(child.bottom - offsetY);
		return new Rect(left, top, right, bottom);
	}

	public Bitmap cropBitmap(Bitmap source) {
		Bitmap cropped = Bitmap.createBitmap(
			source,
			scale(source.getWidth(), region.left - reference.left, reference.width()),
			scale(source.getHeight(), region.top - reference.top, reference.height()),
			scale(source.getWidth(), region.width(), reference.width()),
			scale(source.getHeight(), region.height(), reference.height())
		);
		// Passing true to copy makes the returned bitmap mutable.
		return cropped.copy(cropped.getConfig(), true);
	}

	public final int scale(int size, int rectPart, float referenceSize) {
		// For example, size 1000, part 50 and reference 200 give 50000 / 200 = 250.
		return Math.round(size * rectPart / referenceSize);
	}
}
