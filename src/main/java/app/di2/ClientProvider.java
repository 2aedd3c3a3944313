/*
 * Supplies a Client by calling AppModule.client with a Context taken from the context provider at
 * every get(), so no Client is kept here. AppComponentImpl chains it after ContextProvider. The
 * static provideClient lets callers skip the provider entirely.
 */
package app.di2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import uk.Client;

/**
 * A {@link Factory} of {@link Client} which depends on:
 *
 * <ul>
 *   <li>{@link #contextProvider}
 * </ul>
 */
public final class ClientProvider implements Factory<Client> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ClientProvider(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Client get() {
    return provideClient(module, contextProvider.get());
  }

  public static ClientProvider create(AppModule module, Provider<Context> contextProvider) {
    return new ClientProvider(module, contextProvider);
  }

  public static Client provideClient(AppModule instance, Context context) {
    // A null Client from the module is turned into an immediate NullPointerException here instead
    // of reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.client(context));
  }
}
