/*
 * Asks AppModule for Resources from a given Context and rejects a null result.
 */
package app.di2;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Preconditions;

/**
 * Provides {@link Resources} from the {@link AppModule}.
 */
public final class ResourcesProvider {
  public static Resources provideResources(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.resources(context));
  }
}
