/*
 * Builds the app graph through AppComponent and checks that each builder refuses to build without
 * its required inputs. It then checks what two presenters from one subcomponent share: each create
 * makes a new Presenter and ResourceHelper, yet both hold one Options. Clients come new from every
 * provider get, each on the application.
 */
package app.di2;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;
import io.Presenter;
import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppComponentTest {
  @Test
  public void graphBuildsPresentersSharingOneOptions() {
    Application app = RuntimeEnvironment.getApplication();
    LifecycleOwner owner = Robolectric.buildActivity(ComponentActivity.class).get();
    Provider<AppSubcomponent.Builder> builders =
        AppComponent.builder().application(app).build().subcomponentBuilderProvider();
    assertThrows(IllegalStateException.class, () -> AppComponent.builder().build());
    // Without a module this build throws IllegalStateException, as the next one does without a
    // lifecycle owner.
    assertThrows(IllegalStateException.class, () -> builders.get().lifecycleOwner(owner).build());
    assertThrows(IllegalStateException.class,
        () -> builders.get().module(new Presenter.Module()).build());

    AppSubcomponent sub = builders.get().module(new Presenter.Module()).lifecycleOwner(owner).build();
    Presenter first = sub.create();
    Presenter second = sub.create();
    assertNotSame(first, second);
    assertNotSame(first.resourceHelper, second.resourceHelper);
    // The two helpers differ but hold the same Options, so Options is kept above a single create
    // while ResourceHelper is made by each create.
    assertSame(first.resourceHelper.options, second.resourceHelper.options);
    assertSame(app.getResources(), first.resourceHelper.resources);
    // Each get builds a new Client, and each one is bound to the application rather than to the
    // activity given as owner.
    assertNotSame(first.clientProvider.get(), first.clientProvider.get());
    assertSame(app, first.clientProvider.get().context);
  }
}
