package visitor;

/**
 * A registry from which child registries are resolved by key.
 */
public interface Registry {

  /**
   * Returns the child registry identified by the given key.
   */
  <E extends ChildRegistry> E resolve(Key<E> key);

  /**
   * Identifies a {@link ChildRegistry} type.
   */
  interface Key<E extends ChildRegistry> {
  }

  /**
   * A registry that is resolved from another {@link Registry} by a {@link Key}.
   */
  interface ChildRegistry extends Registry {
  }

}
