/*
 * Immutable width-and-height pair with value equality. Two instances are equal when both
 * dimensions match, and the hash is built from the same two fields.
 */
package image;

public final class Resolution {
   public final int width;
   public final int height;

   public Resolution(int width, int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public boolean equals(Object other) {
      boolean sameHeight;
      // The same reference is equal at once. Any object that is not a Resolution, including null,
      // is unequal.
      if(this != other) {
         boolean sameWidth;
         if(other instanceof Resolution) {
            Resolution resolution = (Resolution)other;
            if(this.width == resolution.width) {
               sameWidth = true;
            } else {
               sameWidth = false;
            }

            if(this.height == resolution.height) {
               sameHeight = true;
            } else {
               sameHeight = false;
            }

            if(!(sameWidth & sameHeight)) {
               return false;
            }
         } else {
            sameWidth = false;
            return sameWidth;
         }
      }

      sameHeight = true;
      return sameHeight;
   }

   @Override
   public int hashCode() {
      // Uses the same fields as equals, so equal instances hash alike. For example, 1920×1080
      // gives 1920*31+1080 = 60600.
      return this.width * 31 + this.height;
   }

   @Override
   public String toString() {
      return "Resolution(width=" + this.width + ", height=" + this.height + ")";
   }
}
