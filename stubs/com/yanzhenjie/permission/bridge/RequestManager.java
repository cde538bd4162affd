/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: queues
 * requests for the one BridgeRequestThread, which it starts on first use.
 */
package com.yanzhenjie.permission.bridge;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import permission.bridge.BridgeRequestThread;

public final class RequestManager {

    public static final BlockingQueue<BridgeRequest> QUEUE = new LinkedBlockingQueue<>();
    public static BridgeRequestThread thread;

    public static synchronized void add(BridgeRequest request) {
        if (thread == null) {
            thread = new BridgeRequestThread(QUEUE);
            thread.start();
        }
        QUEUE.add(request);
    }
}
