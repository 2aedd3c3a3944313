/*
 * Creates a CloseGuard.Factory that holds the Cleaner resolved from the component container.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuard;

public final class ProviderWrapperFactory implements ComponentFactory {
  public static final ProviderWrapperFactory INSTANCE = new ProviderWrapperFactory();

  @Override
  public Object create(ComponentContainer container) {
    // get resolves the Cleaner immediately, unlike the provider lookups used by ChildFactory and
    // DelegateFactory.
    return new CloseGuard.Factory(container.get(Cleaner.class));
  }

  private ProviderWrapperFactory() {
  }
}
