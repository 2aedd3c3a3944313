/*
 * Builds a ModelFileHelper for the component container from the MlKitContext it resolves there.
 */
package app.di;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper;

/**
 * Stateless singleton; each call to create returns a new object.
 */
public final class ApiWrapperFactory implements ComponentFactory {
  public static final ApiWrapperFactory INSTANCE = new ApiWrapperFactory();

  @Override
  public Object create(ComponentContainer container) {
    // The MlKitContext is fetched eagerly from the container, so it must already be registered
    // there.
    return new ModelFileHelper(container.get(MlKitContext.class));
  }

  private ApiWrapperFactory() {
  }
}
