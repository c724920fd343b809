/*
 * Immutable float point compared by value with Float.compare, so NaN equals NaN while 0.0f and
 * -0.0f differ. hashCode builds on Float.floatToIntBits, which treats those cases the same way
 * equals does.
 */
package app.focus;

public final class PointF2 {
    private final float x;
    private final float y;

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PointF2) {
                PointF2 point = (PointF2) other;
                if (Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0) {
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
        int result = Float.floatToIntBits(this.x);
        return result * 31 + Float.floatToIntBits(this.y);
    }

    @Override
    public String toString() {
        return "PointF(x=" + this.x + ", y=" + this.y + ")";
    }
}
