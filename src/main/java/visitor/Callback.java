package visitor;

/**
 * A callback that receives values and refers to a {@link Registry}.
 * @see Registry
 */
public interface Callback<T> {

  /**
   * Delivers a value to this callback.
   */
  void invoke(Object value) throws Throwable;

  /**
   * Returns the {@link Registry} this callback refers to.
   */
  Registry getRegistry();

}
