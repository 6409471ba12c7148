/*
 * Holds one LevelListener and releases its tone when run, so that release can be handed to another
 * thread.
 */
package hp.jhin.braum;

final class TrackerStopRunnable implements Runnable {
    private LevelListener tracker;

    TrackerStopRunnable(LevelListener tracker) {
        this.tracker = tracker;
    }

    /**
     * Stops the level alarm; SmartLevel runs this on its own thread from onDestroy.
     */
    public final void run() {
        tracker.stop();
    }
}
