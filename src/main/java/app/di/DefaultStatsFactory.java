/*
 * Supplies a new MlKitThreadPool to the component container; the container argument goes unused
 * because the pool is built with no dependencies.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class DefaultStatsFactory implements ComponentFactory {
  public static final DefaultStatsFactory INSTANCE = new DefaultStatsFactory();

  @Override
  public Object create(ComponentContainer container) {
    return new MlKitThreadPool();
  }

  private DefaultStatsFactory() {
  }
}
