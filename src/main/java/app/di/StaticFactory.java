/*
 * Supplies a Cleaner through the static Cleaner.create call, ignoring the container since the
 * Cleaner needs no dependencies.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.Cleaner;

public final class StaticFactory implements ComponentFactory {
  public static final StaticFactory INSTANCE = new StaticFactory();

  @Override
  public Object create(ComponentContainer container) {
    return Cleaner.create();
  }

  private StaticFactory() {
  }
}
