/*
 * Adapts TextureView's surface listener to a single callback that runs when the surface becomes
 * available; size changes and frame updates do nothing.
 */
package view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.function.UnaryFunction;

import app.internal.Checks;

import app.core.Unit;

public final class SurfaceTextureListenerImpl implements TextureView.SurfaceTextureListener {
   private final UnaryFunction<SurfaceTexture, Unit> onAvailable;

   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      Checks.checkNotNullParameter(surface, "surface");
   }

   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      Checks.checkNotNullParameter(surface, "surface");
      // Returning true tells the TextureView to release the SurfaceTexture itself once it is
      // destroyed.
      return true;
   }

   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      Checks.checkNotNullParameter(surface, "surface");
   }

   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      Checks.checkNotNullParameter(surface, "surface");
      // Only the surface is handed on; width and height are not passed to the callback.
      this.onAvailable.apply(surface);
   }

   public SurfaceTextureListenerImpl(UnaryFunction<? super SurfaceTexture, Unit> onSurfaceTextureAvailable) {
      Checks.checkNotNullParameter(onSurfaceTextureAvailable, "onSurfaceTextureAvailable");
      // The cast narrows the wildcard so the callback can be stored with an exact type; it is only
      // applied to a SurfaceTexture.
      this.onAvailable = (UnaryFunction<SurfaceTexture, Unit>) onSurfaceTextureAvailable;
   }
}
