/*
 * Creates a zzg bound to the MlKitContext taken from the component container; each create call
 * yields a new zzg.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.internal.model.zzg;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class ClientFactory implements ComponentFactory {
  public static final ClientFactory INSTANCE = new ClientFactory();

  @Override
  public Object create(ComponentContainer container) {
    return new zzg(container.get(MlKitContext.class));
  }

  private ClientFactory() {
  }
}
