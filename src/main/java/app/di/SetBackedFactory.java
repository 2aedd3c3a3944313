/*
 * Builds the RemoteModelManager from every RemoteModelManagerRegistration in the container, such
 * as the CustomRemoteModel one that ChildFactory creates.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.model.RemoteModelManager;
import java.util.Set;

public final class SetBackedFactory implements ComponentFactory {
  public static final SetBackedFactory INSTANCE = new SetBackedFactory();

  @Override
  public Object create(ComponentContainer container) {
    // setOf gathers all registered registrations into one set, which is passed on as a raw type.
    Set set = container.setOf(RemoteModelManager.RemoteModelManagerRegistration.class);
    return new RemoteModelManager(set);
  }

  private SetBackedFactory() {
  }
}
