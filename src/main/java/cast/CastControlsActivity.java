package cast;

import com.oblemex.oblemex_player.ChromeCast.CustomExpandedControllerActivity;

/**
 * The expanded controller under the name the Cast notification options give.
 */
public class CastControlsActivity extends CustomExpandedControllerActivity {
}
