package cast;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The route button shows the chooser while no Cast device is selected and the controller once one
 * is, so the dialog it asks for tells the player's Cast state whether a device is connected.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {
    private final CastPlayerListener castPlayer;

    public CastDialogFactory(CastPlayerListener castPlayer) {
        this.castPlayer = castPlayer;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        castPlayer.setConnected(false);
        return super.onCreateChooserDialogFragment();
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        castPlayer.setConnected(true);
        return super.onCreateControllerDialogFragment();
    }
}
