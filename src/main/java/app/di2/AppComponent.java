/*
 * Builds an object graph from one Application and hands out presenters through subcomponents. The
 * builder needs the application before build(), which creates fresh modules and an
 * AppComponentImpl that chains its providers: application instance, then Context, then Client,
 * plus an Options provider that computes its value once and then shares it. Each get() on the
 * subcomponent builder provider returns a new SubcomponentBuilder that must be given a lifecycle
 * owner and a Presenter.Module. SubcomponentImpl.create then builds a new Presenter from these,
 * the parent's application, the parent's client provider and a ResourceHelper made from the
 * current Resources and the shared Options.
 */
package app.di2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.LifecycleOwner;

import cl.ProviderModule;
import cl.ProviderModuleFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import io.Presenter;
import javax.inject.Provider;
import rp.ResourceHelper;
import uk.Client;
import xr.Options;

public final class AppComponent {
  /**
   * Each call returns a new, empty builder, and application(...) must be called on it before
   * build().
   */
  public static AppGraph.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements AppGraph.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      // A null application is rejected here, when it is set, rather than later in build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppGraph build() {
      // Fails if application(...) was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // New module instances are made for each build, so two graphs built this way share no module
      // objects.
      return new AppComponentImpl(
          new ProviderModule(),
          new AppModule(),
          application);
    }
  }

  private static final class SubcomponentBuilder implements AppSubcomponent.Builder {
    private final AppComponentImpl component;

    private LifecycleOwner lifecycleOwner;

    private Presenter.Module module;

    private SubcomponentBuilder(AppComponentImpl component) {
      this.component = component;
    }

    @Override
    public AppSubcomponent build() {
      // Both setters must have been called before build, in either order.
      Preconditions.checkBuilderRequirement(lifecycleOwner, LifecycleOwner.class);
      Preconditions.checkBuilderRequirement(module, Presenter.Module.class);
      return new SubcomponentImpl(component, lifecycleOwner, module);
    }

    @Override
    public SubcomponentBuilder module(Presenter.Module module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public SubcomponentBuilder lifecycleOwner(LifecycleOwner lifecycleOwner) {
      this.lifecycleOwner = Preconditions.checkNotNull(lifecycleOwner);
      return this;
    }
  }

  private static final class SubcomponentImpl implements AppSubcomponent {
    private final Presenter.Module module;

    private final LifecycleOwner lifecycleOwner;

    private final AppComponentImpl component;

    private final SubcomponentImpl subcomponentImpl = this;

    private SubcomponentImpl(AppComponentImpl component, LifecycleOwner lifecycleOwner,
        Presenter.Module moduleParam) {
      this.component = component;
      this.module = moduleParam;
      this.lifecycleOwner = lifecycleOwner;

    }

    @Override
    public Presenter create() {
      // The Presenter gets the client provider rather than a Client, so each get() on it calls
      // AppModule.client again with a freshly provided Context.
      return new Presenter(module, this.component.application, this.component.clientProvider, lifecycleOwner, buildHelper());
    }

    private ResourceHelper buildHelper() {
      // A new ResourceHelper is made on each create, but the Options inside it come from the
      // once-only provider, so every helper shares one Options instance.
      return new ResourceHelper(this.component.resources(), this.component.optionsProvider.get());
    }
  }

  private static final class AppComponentImpl implements AppGraph {
    private final AppModule module;

    /**
     * The anonymous builder provider in initialize captures this reference, so every
     * SubcomponentBuilder it makes points back to this graph.
     */
    private final AppComponentImpl component = this;

    private Provider<Application> applicationProvider;

    private Provider<Context> contextProvider;

    private Provider<Client> clientProvider;

    private Provider<Options> optionsProvider;

    private final Application application;

    private Provider<AppSubcomponent.Builder> subcomponentBuilderProvider;

    private AppComponentImpl(ProviderModule providerModuleParam, AppModule moduleParam,
        Application applicationParam) {
      this.application = applicationParam;
      this.module = moduleParam;
      initialize(providerModuleParam, moduleParam, applicationParam);

    }

    /**
     * Goes straight to AppModule.context with the stored application and does not use
     * contextProvider.
     */
    private Context context() {
      return ContextProvider.provideContext(module, application);
    }

    private void initialize(final ProviderModule providerModuleParam, final AppModule moduleParam,
        final Application applicationParam) {
      // The order matters: contextProvider reads applicationProvider and clientProvider reads
      // contextProvider, so each must already be assigned when the next one is created.
      this.applicationProvider = InstanceFactory.create(applicationParam);
      this.contextProvider = ContextProvider.create(moduleParam, applicationProvider);
      this.clientProvider = ClientProvider.create(moduleParam, contextProvider);
      // The first get() computes Options from ProviderModule, and every later get() returns that
      // same object.
      this.optionsProvider = DoubleCheck.provider(ProviderModuleFactory.create(providerModuleParam));
      // This provider caches nothing, so every get() yields a new SubcomponentBuilder.
      this.subcomponentBuilderProvider = new Provider<AppSubcomponent.Builder>() {
        @Override
        public AppSubcomponent.Builder get() {
          return new SubcomponentBuilder(component);
        }
      };
    }

    private Resources resources() {
      // Nothing is cached: each call derives the Context again and asks AppModule for Resources.
      return ResourcesProvider.provideResources(module, context());
    }

    @Override
    public Provider<AppSubcomponent.Builder> subcomponentBuilderProvider() {
      return subcomponentBuilderProvider;
    }
  }
}
