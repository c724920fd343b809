package view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.function.l_2;

import fc.h_2;

import app.core.o_2;

public final class SurfaceTextureListenerImpl implements TextureView.SurfaceTextureListener {
   private final l_2<SurfaceTexture, o_2> onAvailable;

   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      h_2.f(surface, "surface");
   }

   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      h_2.f(surface, "surface");
      // Returning true tells TextureView that it releases the SurfaceTexture itself and that no
      // more rendering should happen on it.
      return true;
   }

   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      h_2.f(surface, "surface");
   }

   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      h_2.f(surface, "surface");
      // Only availability is forwarded; size changes, frame updates and destruction pass nothing
      // on.
      this.onAvailable.d(surface);
   }

   public SurfaceTextureListenerImpl(l_2<? super SurfaceTexture, o_2> onSurfaceTextureAvailable) {
      h_2.f(onSurfaceTextureAvailable, "onSurfaceTextureAvailable");
      this.onAvailable = (l_2<SurfaceTexture, o_2>) onSurfaceTextureAvailable;
   }
}
