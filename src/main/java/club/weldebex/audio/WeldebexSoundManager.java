/*
 * Plays one click sound through a single reused MediaPlayer. playSound builds the player on first
 * use and release frees it; the next playSound after release builds a fresh one.
 */
package club.weldebex.audio;

import android.content.Context;
import android.media.MediaPlayer;

import club.weldebex.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Click sound for the rent control buttons. The player is created on the first play and kept
 * until release().
 */
public class WeldebexSoundManager {
    private static final Logger log = LoggerFactory.getLogger(WeldebexSoundManager.class);

    private MediaPlayer mediaPlayer;

    /**
     * A null context (fragment detached) plays nothing. A click during playback restarts the sound.
     */
    public void playSound(Context context) {
        if (context == null) {
            return;
        }
        if (mediaPlayer == null) {
            // The player outlives this call in a field, so it is built from the application
            // context rather than the caller's.
            mediaPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.click);
            if (mediaPlayer == null) {
                log.error("playSound: cannot create player");
                return;
            }
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            // Once a sound has finished, isPlaying is false and start() plays it again from the
            // beginning.
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
