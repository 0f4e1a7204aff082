package com.dorvaren.asked.common.app;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 백그라운드 작업을 하나의 작업 스레드에서 순서대로 실행한다.
 * The worker thread ends after it has been idle for a while, so an instance needs no shutdown.
 */
public class ThreadManager {

    private final ThreadPoolExecutor singleExecutor;

    public ThreadManager() {
        singleExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        singleExecutor.allowCoreThreadTimeOut(true);
    }

    public void executeSingleThread(Runnable runnable) {
        singleExecutor.execute(runnable);
    }
}
