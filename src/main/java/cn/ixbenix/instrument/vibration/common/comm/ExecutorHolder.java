/*
 * Holds shared executors that are created on the first getter call and reused afterwards: one pool
 * of four threads and two separate single-thread executors. The fields are public, so setting one
 * to null makes the next getter call build a new executor.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static ExecutorService workerPool;
    public static ExecutorService singleExecutor;
    public static ExecutorService serialExecutor;

    public static ExecutorService getWorkerPool() {
        if (workerPool == null) {
            workerPool = Executors.newFixedThreadPool(4);
        }
        return workerPool;
    }

    /**
     * A separate executor from the serial one, so tasks queued here never wait behind tasks queued
     * there.
     */
    public static ExecutorService getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }
    //在此线程中，任务是按顺序执行的
    public static ExecutorService getSerialExecutor() {
        if (serialExecutor == null) {
            serialExecutor = Executors.newSingleThreadExecutor();
        }
        return serialExecutor;
    }
}
