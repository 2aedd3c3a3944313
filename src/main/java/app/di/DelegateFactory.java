/*
 * Builds an ExecutorSelector around a provider of the MlKitThreadPool component.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class DelegateFactory implements ComponentFactory {
  public static final DelegateFactory INSTANCE = new DelegateFactory();

  @Override
  public Object create(ComponentContainer container) {
    // Passing the provider rather than the pool leaves the pool unresolved until the selector asks
    // for it.
    return new ExecutorSelector(container.getProvider(MlKitThreadPool.class));
  }

  private DelegateFactory() {
  }
}
