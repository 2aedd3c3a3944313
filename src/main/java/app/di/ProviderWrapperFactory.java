package app.di;

/**
 * Stateless singleton; each call wraps one container lookup in a new object.
 */
public final class ProviderWrapperFactory implements qg.g_2 {
  public static final ProviderWrapperFactory INSTANCE = new ProviderWrapperFactory();

  @Override
  public Object a(qg.d_2 container) {
    return new mi.b_2(container.a(mi.a_2.class));
  }

  private ProviderWrapperFactory() {
  }
}
