/*
 * Provides asTexture, a static helper that wraps a SurfaceTexture in a new SurfaceSource.Texture.
 */
package view;

import android.graphics.SurfaceTexture;

import app.internal.Checks;

public final class SurfaceTextureKt {
   public static final SurfaceSource.Texture asTexture(SurfaceTexture surfaceTexture) {
      Checks.checkNotNullParameter(surfaceTexture, "receiver$0");
      return new SurfaceSource.Texture(surfaceTexture);
   }
}
