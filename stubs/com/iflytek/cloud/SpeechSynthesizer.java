/*
 * Stand-in for the cloud speech SDK's synthesizer: the text is handed to Android's TextToSpeech.
 * The SDK's parameters (voice, speed, volume, engine, audio path) have no use here.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class SpeechSynthesizer {

    private final Context context;

    private TextToSpeech textToSpeech;

    private SpeechSynthesizer(Context context) {
        this.context = context;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context);
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Speaks the text once the platform's engine is ready; returns 0. */
    public int startSpeaking(final String text, SynthesizerListener listener) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
            }
        });
        return 0;
    }
}
