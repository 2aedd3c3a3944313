package app.di;

import mi.i_2;

/**
 * Stateless singleton; each call to a returns a new object.
 */
public final class ApiWrapperFactory implements qg.g_2 {
  public static final ApiWrapperFactory INSTANCE = new ApiWrapperFactory();

  @Override
  public Object a(qg.d_2 container) {
    return new ni.b_2(container.a(i_2.class));
  }

  private ApiWrapperFactory() {
  }
}
