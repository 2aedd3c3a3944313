package app.di;

/**
 * Builds nothing itself; whatever the static call returns is passed through.
 */
public final class StaticFactory implements qg.g_2 {
  public static final StaticFactory INSTANCE = new StaticFactory();

  @Override
  public Object a(qg.d_2 container) {
    return mi.a_2.a();
  }

  private StaticFactory() {
  }
}
