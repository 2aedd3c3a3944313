/*
 * Wires eight factories from this package into one Firebase ComponentRuntime, next to the ML Kit
 * types they build. It then checks that the container resolves those types through their declared
 * dependencies, which are required, provider and set dependencies. MlKitContext enters as a ready
 * instance, and the factories build the other types on request. The last check tells caching by
 * the container apart from the factory itself.
 */
package app.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.internal.model.zzg;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration;
import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuard;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FactoriesTest {
  @Test
  public void eachFactoryBuildsItsComponentFromTheContainer() {
    // The ML Kit context is registered as a plain instance, so the ModelFileHelper and zzg
    // components that require it resolve without a factory of their own.
    MlKitContext ml = MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
    // Runnable::run as the executor runs each task on the calling thread, so nothing here waits on
    // another thread.
    ComponentRuntime container = ComponentRuntime.builder(Runnable::run)
        .addComponent(Component.of(ml, MlKitContext.class))
        .addComponent(Component.builder(ModelFileHelper.class)
            .add(Dependency.required(MlKitContext.class)).factory(ApiWrapperFactory.INSTANCE).build())
        .addComponent(
            Component.builder(MlKitThreadPool.class).factory(DefaultStatsFactory.INSTANCE).build())
        .addComponent(Component.builder(ExecutorSelector.class)
            .add(Dependency.requiredProvider(MlKitThreadPool.class))
            .factory(DelegateFactory.INSTANCE).build())
        .addComponent(Component.builder(Cleaner.class).factory(StaticFactory.INSTANCE).build())
        .addComponent(Component.builder(CloseGuard.Factory.class)
            .add(Dependency.required(Cleaner.class)).factory(ProviderWrapperFactory.INSTANCE).build())
        .addComponent(Component.builder(zzg.class).add(Dependency.required(MlKitContext.class))
            .factory(ClientFactory.INSTANCE).build())
        .addComponent(Component.intoSetBuilder(RemoteModelManagerRegistration.class)
            .add(Dependency.requiredProvider(zzg.class)).factory(ChildFactory.INSTANCE).build())
        .addComponent(Component.builder(RemoteModelManager.class)
            .add(Dependency.setOf(RemoteModelManagerRegistration.class))
            .factory(SetBackedFactory.INSTANCE).build())
        .build();

    assertNotNull(container.get(ModelFileHelper.class));
    // RemoteModelManager needs the set of registrations. That set holds the one contribution made
    // through intoSetBuilder, which itself needs a zzg provider, so resolving it walks the whole
    // chain.
    assertNotNull(container.get(RemoteModelManager.class));
    assertNotNull(container.get(CloseGuard.Factory.class));
    // ExecutorSelector was given a provider of the pool, and with a null executor it hands back
    // that pool; assertSame shows it is the one instance the container keeps.
    assertSame(container.get(MlKitThreadPool.class), container.get(ExecutorSelector.class).getExecutorToUse(null));
    // Two direct create calls give two pools, so the sameness above comes from the container
    // caching the component, not from the factory.
    assertNotSame(DefaultStatsFactory.INSTANCE.create(container), DefaultStatsFactory.INSTANCE.create(container));
  }
}
