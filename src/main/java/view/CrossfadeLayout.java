/*
 * Shows two full-size images stacked in a square frame, both invisible at first, and animates them
 * together with one AnimatorSet loaded from animator resources. The back image is added before the
 * front, so the front draws on top; animateTo moves the frame and restarts the set.
 */
package view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.internal.Checks;

import ids.AnimatorIds;
import ids.DimenIds;
import res.DrawableIds;

public final class CrossfadeLayout extends FrameLayout {
   private final ImageView frontImage;
   private final ImageView backImage;
   private final AnimatorSet animatorSet;

   public CrossfadeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      Checks.checkNotNullParameter(context, "context");
      // The image reuses the layout's attrs and defStyleAttr, so attributes on the layout's XML
      // tag are read by each image too.
      ImageView front = new ImageView(context, attrs, defStyleAttr);
      front.setImageResource(DrawableIds.iconPrimary);
      context.getResources();
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      front.setLayoutParams(params);
      front.setAlpha(0.0F);
      this.frontImage = front;
      ImageView back = new ImageView(context, attrs, defStyleAttr);
      back.setImageResource(DrawableIds.iconSecondary);
      context.getResources();
      params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      back.setLayoutParams(params);
      back.setAlpha(0.0F);
      this.backImage = back;
      AnimatorSet set = new AnimatorSet();
      set.playTogether(new Animator[]{this.loadAnimator(AnimatorIds.secondary, this.backImage), this.loadAnimator(AnimatorIds.primary, this.frontImage)});
      this.animatorSet = set;
      Resources res = context.getResources();
      // Both sides come from the same dimension resource, so the frame is square.
      params = new ViewGroup.LayoutParams(res.getDimensionPixelSize(DimenIds.size), res.getDimensionPixelSize(DimenIds.size));
      this.setLayoutParams(params);
      this.setClipToPadding(false);
      // With clipping off, children may draw outside the frame's bounds while animating.
      this.setClipChildren(false);
      this.addView(this.backImage);
      this.addView(this.frontImage);
   }

   private final Animator loadAnimator(int animatorId, View targetView) {
      Animator animator = AnimatorInflater.loadAnimator(this.getContext(), animatorId);
      animator.setTarget(targetView);
      return animator;
   }

   public final void animateTo(float x, float y) {
      // Translation offsets the frame from where its parent laid it out; it is not an absolute
      // coordinate.
      this.setTranslationX(x);
      this.setTranslationY(y);
      // Cancelling first stops any run in progress, so each call plays the set from its start.
      this.animatorSet.cancel();
      this.animatorSet.start();
   }
}
