/*
 * Immutable value that pairs a point with a preview resolution and is compared by value. equals
 * requires both fields to match through Checks.areEqual. hashCode combines them as 31 times the
 * point's hash plus the resolution's hash, so equal requests hash alike.
 */
package app.focus;

import image.Resolution;
import app.internal.Checks;

public final class FocalRequest {
    private final PointF2 point;
    private final Resolution previewResolution;

    public FocalRequest(PointF2 point, Resolution previewResolution) {
        Checks.checkNotNullParameter(point, "point");
        Checks.checkNotNullParameter(previewResolution, "previewResolution");
        this.point = point;
        this.previewResolution = previewResolution;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FocalRequest) {
                FocalRequest request = (FocalRequest) other;
                if (Checks.areEqual(this.point, request.point) && Checks.areEqual(this.previewResolution, request.previewResolution)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        PointF2 point = this.point;
        // Multiplying the first hash by 31 keeps a different pairing of the same two hashes from
        // producing the same sum.
        int result = (point != null ? point.hashCode() : 0) * 31;
        Resolution resolution = this.previewResolution;
        return result + (resolution != null ? resolution.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "FocalRequest(point=" + this.point + ", previewResolution=" + this.previewResolution + ")";
    }
}
