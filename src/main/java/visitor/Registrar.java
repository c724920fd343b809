package visitor;

/**
 * A child registry that accepts {@link Callback} registrations. Its key is
 * {@link Registrar#DEFAULT}.
 */
public interface Registrar extends Registry.ChildRegistry {

  /**
   * Key identifying {@link Registrar}.
   */
  final DefaultRegistrar DEFAULT = DefaultRegistrar.INSTANCE;

  /**
   * Registers a callback.
   * @see Callback
   */
  void register(Callback<?> callback);

  /**
   * {@link DefaultRegistrar} singular instance, the key type of {@link Registrar}.
   */
  static final class DefaultRegistrar implements Key<Registrar> {
    /**
     * This is the only instance. The private constructor keeps it the only key object of this
     * type.
     */
    static final DefaultRegistrar INSTANCE = new DefaultRegistrar();
    private DefaultRegistrar() {
    }
  }

}
