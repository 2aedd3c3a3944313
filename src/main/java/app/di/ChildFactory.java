/*
 * Registers CustomRemoteModel with RemoteModelManager by pairing that class with a provider of zzg
 * instances taken from the container.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Provider;
import com.google.mlkit.common.internal.model.zzg;
import com.google.mlkit.common.model.CustomRemoteModel;
import com.google.mlkit.common.model.RemoteModelManager;

public final class ChildFactory implements ComponentFactory {
  public static final ChildFactory INSTANCE = new ChildFactory();

  @Override
  public Object create(ComponentContainer container) {
    // getProvider defers the zzg lookup until the registration asks for it; the cast only adapts
    // the generic type.
    return new RemoteModelManager.RemoteModelManagerRegistration(CustomRemoteModel.class,
        (Provider) container.getProvider(zzg.class));
  }

  private ChildFactory() {
  }
}
