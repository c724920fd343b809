/*
 * Immutable pair of ints with value equality.
 */
package app.pattern;

public class IntPair {

    private final  int first;
    private  final int second;

    public  IntPair(int first,int second){
        this.first=first;
        this.second=second;
    }

    public  final  int getSecond(){
        return  second;
    }

    public  final  int getFirst(){
        return first;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof IntPair)) {
            return false;
        }
        IntPair intPair = (IntPair) obj;
        return this.first == intPair.first && this.second == intPair.second;
    }

    public final int hashCode() {
        // XOR hashing makes (1,2) and (2,1) collide and sends every pair with equal parts to 0;
        // equals still tells them apart.
        return this.first ^ this.second;
    }

    public final String toString() {
        // Example: (3,4) prints as "3(4)".
        return this.first + "(" + this.second + ')';
    }
}
