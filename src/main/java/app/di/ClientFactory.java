package app.di;

import mi.i_2;

/**
 * Stateless singleton; a new object per call, built from one lookup.
 */
public final class ClientFactory implements qg.g_2 {
  public static final ClientFactory INSTANCE = new ClientFactory();

  @Override
  public Object a(qg.d_2 container) {
    return new ki.a_2(container.a(i_2.class));
  }

  private ClientFactory() {
  }
}
