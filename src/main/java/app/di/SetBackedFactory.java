package app.di;

import java.util.Set;

public final class SetBackedFactory implements qg.g_2 {
  public static final SetBackedFactory INSTANCE = new SetBackedFactory();

  @Override
  public Object a(qg.d_2 container) {
    // Raw Set, so element types go unchecked into the constructor.
    Set set = container.d(li.c_2.a_2.class);
    return new li.c_2(set);
  }

  private SetBackedFactory() {
  }
}
