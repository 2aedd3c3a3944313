/*
 * Runnable that, only while an event sink is set, reports adCompleted and turns the controller's
 * pause-on-background off.
 */
package app.pip;

class AdCompletedTask implements Runnable {
    final PlayerPlatformView view;
    AdCompletedTask(PlayerPlatformView view) {
        this.view = view;
    }
    @Override
    public void run() {
        if(view.eventSink != null) {
            view.sendEvent("adCompleted");
            view.playbackController.setPauseOnBackground(false);
        }
    }
}
