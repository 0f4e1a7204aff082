/*
 * Handler bound to the main looper, with a lazily created shared instance through which the static
 * helpers post Runnables to the UI thread. A HandlerCallback given to the constructor receives
 * every message in place of the default handling.
 */
package com.dorvaren.asked.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UIHandler 메인루프 핸들러를 사용하여 UI 처리 작업을 dispatch queue 하여 진행한다.
 */
public class UIHandler extends Handler {

    private static UIHandler instance;

    /**
     * Created on the first call; both static post helpers go through this one instance.
     */
    public static UIHandler getInstance(){
        if (instance == null){
            instance = new UIHandler();
        }

        return instance;
    }

    private HandlerCallback callback;

    public interface HandlerCallback {
        public void handleMessage(Message msg);
    }

    public UIHandler() {
        super(Looper.getMainLooper());
    }

    public UIHandler(HandlerCallback callback) {
        // Chaining to this() binds the main looper before the callback is stored.
        this();
        this.callback = callback;
    }

    public UIHandler(Handler.Callback callback) {
        // Handler consults this callback before handleMessage and skips handleMessage when it
        // returns true.
        super(Looper.getMainLooper(), callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        } else {
            super.handleMessage(msg);
        }
    }

    /**
     *  Main run loop 쓰레드 큐에 담는다.
     */
    public static void postUiThread(Runnable runnable){
        getInstance().post(runnable);
    }

    public static void postUiThreadDelayed(Runnable runnable, long delayMillis){
        getInstance().postDelayed(runnable, delayMillis);
    }
}
