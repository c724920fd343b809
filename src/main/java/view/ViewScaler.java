/*
 * Places every child of a ViewGroup in one shared rectangle computed from a content resolution and
 * the group's measured size. The rectangle either covers the group (CenterCrop) or fits within it
 * (CenterInside), centered in both cases. It reads measured sizes, so it gives sensible bounds
 * only after the group has been measured. scale is the public entry, and its Unit-or-null result
 * reports whether layout happened.
 */
package view;

import android.graphics.Rect;
import android.view.ViewGroup;

import image.Resolution;
import image.ScaleMode;

import java.util.Iterator;

import app.core.Unit;
import app.ranges.IntIterator;
import app.ranges.IntRange;

public final class ViewScaler {
   public final static Unit scale(ViewGroup viewGroup, Resolution targetSize, ScaleMode scaleType) {
      return applyScaleType(viewGroup, targetSize, scaleType);
   }

   // Scales the content to cover the parent; the overflow is split evenly on both sides.
   private static final void cropToFill(Resolution resolution, ViewGroup parent) {
      // Example: a 1000x1000 parent and 200x100 content give scale max(5, 10) = 10 and size
      // 2000x1000. The overflow is 1000 wide and 0 high, so the rect is (-500, 0, 1500, 1000).
      float scale = Math.max((float)parent.getMeasuredWidth() / (float)resolution.width, (float)parent.getMeasuredHeight() / (float)resolution.height);
      int scaleWidth = (int)((float)resolution.width * scale);
      int scaleHeight = (int)((float)resolution.height * scale);
      int overflowWidth = Math.max(0, scaleWidth - parent.getMeasuredWidth());
      int overflowHeight = Math.max(0, scaleHeight - parent.getMeasuredHeight());
      Rect r = new Rect(-overflowWidth / 2, -overflowHeight / 2, scaleWidth - overflowWidth / 2, scaleHeight - overflowHeight / 2);
      layoutChildren(parent, r);
   }

   // Scales the content to fit inside the parent and centers it.
   private static final void fitInside(Resolution resolution, ViewGroup parent) {
      // Same example with min: scale is 5 and size 1000x500. The offset is 0 wide and 500 high, so
      // the rect is (0, 250, 1000, 750).
      float scale = Math.min((float)parent.getMeasuredWidth() / (float)resolution.width, (float)parent.getMeasuredHeight() / (float)resolution.height);
      int scaleWidth = (int)((float)resolution.width * scale);
      int scaleHeight = (int)((float)resolution.height * scale);
      int offsetWidth = Math.max(0, parent.getMeasuredWidth() - scaleWidth);
      int offsetHeight = Math.max(0, parent.getMeasuredHeight() - scaleHeight);
      Rect r = new Rect(offsetWidth / 2, offsetHeight / 2, scaleWidth + offsetWidth / 2, scaleHeight + offsetHeight / 2);
      layoutChildren(parent, r);
   }

   private static final void layoutChildren(ViewGroup viewGroup, Rect rectangle) {
      Iterator iterator = new IntRange(0, viewGroup.getChildCount() - 1).iterator();

      while(iterator.hasNext()) {
         // Each child gets identical bounds, so the children overlap exactly.
         viewGroup.getChildAt(((IntIterator)iterator).nextInt()).layout(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
      }

   }

   // Returns null when no size or no known scale type was given.
   private static final Unit applyScaleType(ViewGroup viewGroup, Resolution targetSize, ScaleMode scaleType) {
      // The null check must come before the switch, which would throw NullPointerException on a
      // null enum value.
      if (scaleType != null) {
         scaled: {
            if (targetSize != null) {
               switch (scaleType) {
                  case CenterCrop:
                     cropToFill(targetSize, viewGroup);
                     // The labeled break skips the later return null and reaches return
                     // Unit.INSTANCE.
                     break scaled;
                  case CenterInside:
                     fitInside(targetSize, viewGroup);
                     break scaled;
               }
            }

            return null;
         }

         return Unit.INSTANCE;
      } else {
         return null;
      }
   }
}
