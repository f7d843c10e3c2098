/*
 * HandlerThread that stores a Handler supplied by its owner; it creates none itself, so getHandler
 * returns null until setHandler is called.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.os.Handler;
import android.os.HandlerThread;

/**
     * HandlerThread that keeps a reference to a Handler.
     */
    public class HandlerWorkerThread extends HandlerThread {
        private Handler handler;
        public Handler getHandler() {
            return handler;
        }
        public void setHandler(Handler handler) {
            this.handler = handler;
        }
        public HandlerWorkerThread(String name) {
            super(name);
        }
    }
