package app.pattern;

import com.google.zxing.ResultPoint;

/**
 * Holds an index, an offsets array and two points that share y = z, at x and y. Equality and
 * hashing use only the index, so groups with different points or offsets but the same index count
 * as equal.
 */
public final class PatternGroup {

    private final  ResultPoint[] points;
    private  final int [] offsets;
    private  final int index;

    public  PatternGroup(int i,int a[],int x,int y,int z){
        this.index=i;
        // The array passed in is stored as is, so later changes by the caller show through
        // getOffsets.
        this.offsets=a;
        this.points=new ResultPoint[]{new ResultPoint(x,z),new ResultPoint(y,z)};
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public int getIndex(){
        return  index;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PatternGroup)) {
            return false;
        }
        PatternGroup patternGroup = (PatternGroup) obj;
        return this.index == patternGroup.index;
    }

    public int hashCode() {
        return this.index;
    }


}
