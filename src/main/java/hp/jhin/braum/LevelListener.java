/*
 * Acts as the sound gate for the level alarm. start copies SmartLevel.soundOn and creates the
 * tone, and toggleSound flips the local copy. playSound beeps at most once per beep length, and
 * stop releases the tone. The tone is null until start and after stop, so playSound does nothing
 * at those times.
 */
package hp.jhin.braum;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

/**
 * The level alarm: a short beep while the ruler shows level and the sound is on. It is made
 * before the activity's onCreate, so the tone is only readied in start.
 */
final class LevelListener {
    private static final int BEEP_MS = 150;

    private ToneGenerator toneGenerator;
    private boolean soundOn;
    /**
     * The end of the current beep in uptime milliseconds. A beep at 1000 sets it to 1150, so calls
     * from 1000 to 1149 are skipped and a call at 1150 beeps again.
     */
    private long beepEnd = 0;

    /** Touches nothing of the activity, which has not been created yet. */
    LevelListener(SmartLevel activity) {
    }

    /** Readies the beep on the music stream, which the screen's volume keys control. */
    void start() {
        soundOn = SmartLevel.soundOn;
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    /** Flips the sound; SmartLevel flips soundOn with it. */
    void toggleSound() {
        soundOn = !soundOn;
    }

    /**
     * Beeps while the sound is on. RulerView calls this on every frame while level, so a beep
     * still sounding is not restarted.
     */
    void playSound() {
        long now = SystemClock.uptimeMillis();
        if (soundOn && toneGenerator != null && now >= beepEnd) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
            beepEnd = now + BEEP_MS;
        }
    }

    /** Releases the tone; TrackerStopRunnable calls this off the main thread in onDestroy. */
    void stop() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Cleared so that a later playSound skips the released tone and a second stop does
            // nothing.
            toneGenerator = null;
        }
    }
}
