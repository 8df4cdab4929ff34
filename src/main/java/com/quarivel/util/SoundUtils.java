/*
 * Plays short notification-stream tones through one ToneGenerator held by a lazily created
 * singleton. init must run before success or warn make any sound, because both do nothing while
 * the generator is null.
 */
package com.quarivel.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short platform tones: one when a number is taken, another when it is refused.
 */
public class SoundUtils {

    private static SoundUtils instance;

    private ToneGenerator toneGenerator;

    public static SoundUtils getInstance() {
        if (instance == null)
            instance = new SoundUtils();
        return instance;
    }

    public void init(Context context) {
        // Repeated init calls keep the first generator.
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public void success() {
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void warn() {
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 400);
    }
}
