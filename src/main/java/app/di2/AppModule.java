package app.di2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import uk.Client;

/**
 * Application-level bindings: the context, a client on it and its resources.
 */
public final class AppModule {
  public Context context(Application application) {
    return application;
  }

  public Client client(Context context) {
    return new Client(context);
  }

  public Resources resources(Context context) {
    return context.getResources();
  }
}
