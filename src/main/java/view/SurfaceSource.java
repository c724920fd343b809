/*
 * Models a surface source. The base constructor is private, and the public constructor ignores its
 * marker and only forwards to it. Texture wraps a SurfaceTexture with value equality, so two
 * wrappers of the same texture compare equal and hash alike.
 */
package view;

import android.graphics.SurfaceTexture;

import app.internal.Checks;
import app.internal.ConstructorMarker;

public abstract class SurfaceSource {
   private SurfaceSource() {
   }

   public SurfaceSource(ConstructorMarker marker) {
      this();
   }

   public static final class Texture extends SurfaceSource {
      private final SurfaceTexture surfaceTexture;

      public Texture(SurfaceTexture surfaceTexture) {
         super(null);
         Checks.checkNotNullParameter(surfaceTexture, "surfaceTexture");
         this.surfaceTexture = surfaceTexture;
      }

      @Override
      public String toString() {
         return "Texture(surfaceTexture=" + this.surfaceTexture + ")";
      }

      @Override
      public int hashCode() {
         SurfaceTexture texture = this.surfaceTexture;
         // A null texture hashes to 0; otherwise the hash is the texture's own.
         return texture != null ? texture.hashCode() : 0;
      }

      @Override
      public boolean equals(Object other) {
         // Identity short-circuits to true; otherwise only another Texture whose textures match
         // counts as equal.
         if (this != other) {
            if (other instanceof Texture) {
               Texture that = (Texture)other;
               if (Checks.areEqual(this.surfaceTexture, that.surfaceTexture)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }
}
