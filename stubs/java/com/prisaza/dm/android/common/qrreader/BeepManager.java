/* Stand-in for the ZXing Android client's BeepManager: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.qrreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps (and, if the preference says so, vibrates) after a successful scan.
 */
public final class BeepManager {

    private static final String KEY_PLAY_BEEP = "preferences_play_beep";
    private static final String KEY_VIBRATE = "preferences_vibrate";

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Re-reads the beep/vibrate preferences; beeps only in normal ringer mode.
     */
    public void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        vibrate = prefs.getBoolean(KEY_VIBRATE, false);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean playBeep = prefs.getBoolean(KEY_PLAY_BEEP, true)
                && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && toneGenerator == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        } else if (!playBeep && toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void playBeepSoundAndVibrate() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
    }
}
