/*
 * Keeps one text-to-speech engine per process and builds it lazily on the first speak. Texts that
 * arrive before the init callback reports success are queued, then replayed in order once it does.
 * The engine, the ready and init-failure flags and the pending list are all guarded by the
 * instance lock. shutdown drops the engine so that the next speak creates a new one. Errors are
 * swallowed throughout, so callers get silence rather than an exception.
 */
package com.velvono.roadapp.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报（中文 TTS）单例，持有 Application Context。
 * 引擎未就绪前的播报先排队，就绪后依次播出；shutdown 后再次 speak 会重新创建引擎。
 */
public class SpeechManager {

    private static SpeechManager instance;

    private final Context appContext;
    private TextToSpeech tts;
    /**
     * True only between a successful init callback and the next shutdown; speak queues text while
     * it is false.
     */
    private boolean ready;
    /**
     * Set only when the init callback runs with a failure status while the constructor call in
     * speak is still in progress.
     */
    private boolean initFailed;
    private final List<String> pending = new ArrayList<>();

    private SpeechManager(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized SpeechManager getInstance(Context context) {
        if (instance == null) instance = new SpeechManager(context);
        return instance;
    }

    public synchronized void speak(String text) {
        if (text == null || text.isEmpty()) return;
        try {
            // Both flags are reset before building a new engine so that state left by a discarded
            // or failed engine does not carry over.
            if (tts == null) {
                ready = false;
                initFailed = false;
                tts = new TextToSpeech(appContext, this::onInit);
                // 无引擎时 onInit 在构造函数内即报失败，此时 tts 尚未赋值
                if (initFailed) { shutdown(); return; }
            }
            if (ready) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speech");
            } else {
                // Queued text is spoken by onInit once the engine reports success, or discarded if
                // shutdown runs first.
                pending.add(text);
            }
        } catch (Throwable ignored) {
            // 语音不可用时静默
        }
    }

    private synchronized void onInit(int status) {
        // A null engine here means the callback fired inside the constructor, before the field was
        // assigned, so only the failure can be recorded; speak acts on it right after.
        if (tts == null) {
            if (status != TextToSpeech.SUCCESS) initFailed = true;
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            shutdown();
            return;
        }
        try {
            tts.setLanguage(Locale.CHINESE);
            ready = true;
            // QUEUE_ADD keeps the replayed texts in the order they arrived, behind anything
            // already playing.
            for (String text : pending) tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speech");
        } catch (Throwable ignored) {
        }
        // The queue is cleared even when setLanguage or a replay throws, so stale texts never
        // carry over to a later engine.
        pending.clear();
    }

    public synchronized void shutdown() {
        // Texts still waiting for the discarded engine are dropped rather than replayed on the
        // next one.
        pending.clear();
        ready = false;
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (Throwable ignored) {
            }
            tts = null;
        }
    }
}
