package view;

import android.graphics.SurfaceTexture;

import fc.h_2;

public final class SurfaceTextureKt {
   /**
    * Each call returns a new wrapper.
    */
   public static final SurfaceSource.Texture asTexture(SurfaceTexture surfaceTexture) {
      h_2.f(surfaceTexture, "receiver$0");
      return new SurfaceSource.Texture(surfaceTexture);
   }
}
