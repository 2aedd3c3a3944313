package io;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;

import javax.inject.Provider;

import rp.ResourceHelper;
import uk.Client;

/**
 * Built by the subcomponent for one lifecycle owner. It holds the client's provider, not a
 * client, so each get builds a new one.
 */
public final class Presenter {
  public final Module module;

  public final Application application;

  public final Provider<Client> clientProvider;

  public final LifecycleOwner lifecycleOwner;

  public final ResourceHelper resourceHelper;

  public Presenter(Module module, Application application, Provider<Client> clientProvider,
      LifecycleOwner lifecycleOwner, ResourceHelper resourceHelper) {
    this.module = module;
    this.application = application;
    this.clientProvider = clientProvider;
    this.lifecycleOwner = lifecycleOwner;
    this.resourceHelper = resourceHelper;
  }

  /**
   * The module a subcomponent builder must be given before it builds.
   */
  public static final class Module {
  }
}
