package com.eldevik.speaker;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Chinese voice prompts on Android's TextToSpeech.
 * <p>
 * Priority: a lower number is more important (0 finish / Bluetooth lost, 1 Bluetooth state,
 * 2 start/action/pause/resume, 3 periodic summary, 4 per kilometre, 5 pace/heart rate/cadence
 * monitoring). A prompt that is more important than everything still waiting or being spoken cuts
 * those off; otherwise it is queued behind them. Text given before the engine is ready is kept
 * and spoken once it is.
 */
public class EldevikSpeaker {
    private static final String TAG = "EldevikSpeaker";

    private final Object lock = new Object();
    private final TextToSpeech textToSpeech;

    /** Utterances handed to the engine and not yet done, id -> priority (in order). */
    private final LinkedHashMap<String, Integer> pending = new LinkedHashMap<String, Integer>();
    /** Text given before the engine was ready. */
    private final List<Prompt> waiting = new ArrayList<Prompt>();

    private boolean isReady = false;
    private boolean isInitFinished = false;
    private boolean isReleaseRequested = false;
    private boolean isShutdown = false;
    private int nextId = 0;

    private static class Prompt {
        final String text;
        final int priority;

        Prompt(String text, int priority) {
            this.text = text;
            this.priority = priority;
        }
    }

    public EldevikSpeaker(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context: the speaker may finish a prompt after its screen is gone.
        textToSpeech = new TextToSpeech(appContext != null ? appContext : context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                onUtteranceEnded(utteranceId);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onError(String utteranceId) {
                onUtteranceEnded(utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                onUtteranceEnded(utteranceId);
            }
        });
    }

    /**
     * Speaks the text.
     *
     * @param priority 0 most important ... 5 least important
     */
    public void speak(String text, int priority) {
        if (text == null || text.length() == 0) {
            return;
        }
        synchronized (lock) {
            if (isShutdown || isReleaseRequested) {
                return;
            }
            if (!isReady) {
                if (isMoreImportantThanAll(priority, waitingPriorities())) {
                    waiting.clear();
                }
                waiting.add(new Prompt(text, priority));
                return;
            }
            boolean flush = isMoreImportantThanAll(priority, pending.values());
            if (flush) {
                pending.clear();
            }
            speakNow(text, priority, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        }
    }

    /**
     * Shuts the engine down once everything already given has been spoken.
     */
    public void release() {
        synchronized (lock) {
            isReleaseRequested = true;
            if (isInitFinished && pending.isEmpty() && waiting.isEmpty()) {
                shutdownLocked();
            }
        }
    }

    /**
     * Stops speaking at once and shuts the engine down.
     */
    public void forceRelease() {
        synchronized (lock) {
            isReleaseRequested = true;
            waiting.clear();
            pending.clear();
            if (!isShutdown) {
                try {
                    textToSpeech.stop();
                } catch (RuntimeException e) {
                    Log.w(TAG, "stop failed: " + e);
                }
            }
            shutdownLocked();
        }
    }

    private void onEngineInit(int status) {
        synchronized (lock) {
            isInitFinished = true;
            if (isShutdown) {
                return;
            }
            if (status != TextToSpeech.SUCCESS) {
                Log.w(TAG, "TextToSpeech init failed: " + status);
                waiting.clear();
                shutdownLocked();
                return;
            }
            int result = textToSpeech.setLanguage(Locale.CHINESE);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // The engine still speaks in its own default voice.
                Log.w(TAG, "Chinese not available: " + result);
            }
            isReady = true;
            for (Prompt prompt : waiting) {
                speakNow(prompt.text, prompt.priority, TextToSpeech.QUEUE_ADD);
            }
            waiting.clear();
            if (isReleaseRequested && pending.isEmpty()) {
                shutdownLocked();
            }
        }
    }

    private void onUtteranceEnded(String utteranceId) {
        synchronized (lock) {
            pending.remove(utteranceId);
            if (isReleaseRequested && pending.isEmpty() && waiting.isEmpty()) {
                shutdownLocked();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void speakNow(String text, int priority, int queueMode) {
        String id = "eldevik-" + (nextId++);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = textToSpeech.speak(text, queueMode, new Bundle(), id);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
            result = textToSpeech.speak(text, queueMode, params);
        }
        if (result == TextToSpeech.SUCCESS) {
            pending.put(id, priority);
        } else {
            Log.w(TAG, "speak failed: " + text);
        }
    }

    private List<Integer> waitingPriorities() {
        List<Integer> result = new ArrayList<Integer>();
        for (Prompt prompt : waiting) {
            result.add(prompt.priority);
        }
        return result;
    }

    /**
     * True when there is something to cut off and all of it is less important.
     */
    private static boolean isMoreImportantThanAll(int priority, Iterable<Integer> others) {
        Iterator<Integer> iterator = others.iterator();
        if (!iterator.hasNext()) {
            return false;
        }
        while (iterator.hasNext()) {
            if (iterator.next() <= priority) {
                return false;
            }
        }
        return true;
    }

    private void shutdownLocked() {
        if (isShutdown) {
            return;
        }
        isShutdown = true;
        isReady = false;
        try {
            textToSpeech.shutdown();
        } catch (RuntimeException e) {
            Log.w(TAG, "shutdown failed: " + e);
        }
    }
}
