package app.internal;

/**
 * Type of the extra argument that tells a synthetic default-arguments constructor apart.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
