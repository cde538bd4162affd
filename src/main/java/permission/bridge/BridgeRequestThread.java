package permission.bridge;

import android.content.IntentFilter;

import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeRequest;
import com.yanzhenjie.permission.bridge.Messenger;

import java.util.concurrent.BlockingQueue;

/**
 * <p>Bridge dispensation thread, this thread processing of all processing authority request from the queue.</p>
 */

public final class BridgeRequestThread extends Thread implements Messenger.Callback {

    public final BlockingQueue<BridgeRequest> requestQueue;

    public BridgeRequest currentRequest;
    public Messenger messenger;

    public BridgeRequestThread(BlockingQueue<BridgeRequest> requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public void run() {
        // Handles one request at a time. It takes the next request, registers a receiver for its
        // result and dispatches it, then waits until onCallback notifies.
        while (true) {
            synchronized (BridgeRequestThread.this) {
                try {
                    currentRequest = requestQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt while idle is ignored; the loop never exits.
                    continue;
                }
                this.messenger = new Messenger(currentRequest.getSource().getContext(), this);
                // listen for the broadcast that reports the request's result
                IntentFilter filter = new IntentFilter("com.yanzhenjie.permission.bridge");
                messenger.a.registerReceiver(messenger, filter);
                dispatchRequest();
                try {
                    // wait() releases the monitor, so onCallback can enter and notify.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCallback() {
        // Runs when the result broadcast arrives. It unregisters the receiver before the request's
        // callback, then wakes run() for the next request.
        synchronized (BridgeRequestThread.this) {
            messenger.a.unregisterReceiver(messenger);
            currentRequest.getCallback().onCallback();
            notify();
        }
    }

    /**
     * According to the type initiate the corresponding request.
     */
    public void dispatchRequest() {
        // Types 1 to 8 each map to one BridgeActivity entry point; any other type dispatches
        // nothing.
        switch (currentRequest.getType()) {
            case 1: {
                BridgeActivity.b(currentRequest.getSource());
                break;
            }
            case 2: {
                BridgeActivity.g(currentRequest.getSource(), currentRequest.getPermissions());
                break;
            }
            case 3: {
                BridgeActivity.c(currentRequest.getSource());
                break;
            }
            case 4: {
                BridgeActivity.f(currentRequest.getSource());
                break;
            }
            case 5: {
                BridgeActivity.a(currentRequest.getSource());
                break;
            }
            case 6: {
                BridgeActivity.e(currentRequest.getSource());
                break;
            }
            case 7: {
                BridgeActivity.d(currentRequest.getSource());
                break;
            }
            case 8: {
                BridgeActivity.h(currentRequest.getSource());
                break;
            }
            default:
                break;
        }
    }
}
