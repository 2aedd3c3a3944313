package app.di;

import mi.j_2;

/**
 * Needs nothing from the container; each call returns a new instance.
 */
public final class DefaultStatsFactory implements qg.g_2 {
  public static final DefaultStatsFactory INSTANCE = new DefaultStatsFactory();

  @Override
  public Object a(qg.d_2 container) {
    return new j_2();
  }

  private DefaultStatsFactory() {
  }
}
