package app.di;

public final class ChildFactory implements qg.g_2 {
  public static final ChildFactory INSTANCE = new ChildFactory();

  @Override
  public Object a(qg.d_2 container) {
    // Pairs a fixed class key with the lookup; new object per call.
    return new li.c_2.a_2(li.a_2.class, container.e(ki.a_2.class));
  }

  private ChildFactory() {
  }
}
