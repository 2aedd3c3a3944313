package app.pip;

/**
 * Posted 500 ms after content resumes following an ad.
 */
class AdCompletedTask implements Runnable {
    // define the variable ad task that save the plugin as variable
    final PlayerPlatformView ad_task;
    AdCompletedTask(PlayerPlatformView ad_task) {
        this.ad_task = ad_task;
    }
    @Override
    public void run() {
        // With no sink attached, pause-on-background is left on as well.
        if(ad_task.castListener != null) {
            ad_task.sendEvent("adCompleted");
            ad_task.playbackController.setPauseOnBackground(false);
        }
    }
}
