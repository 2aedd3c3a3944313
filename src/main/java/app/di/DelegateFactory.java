package app.di;

import mi.j_2;

/**
 * Stateless singleton; the container lookup goes straight into a new object.
 */
public final class DelegateFactory implements qg.g_2 {
  public static final DelegateFactory INSTANCE = new DelegateFactory();

  @Override
  public Object a(qg.d_2 container) {
    return new mi.d_2(container.e(j_2.class));
  }

  private DelegateFactory() {
  }
}
