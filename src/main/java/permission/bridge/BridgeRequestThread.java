/*
 * Runs permission-bridge requests one at a time. The thread takes a request from the blocking
 * queue, registers a Messenger broadcast receiver on the request source's context, starts the
 * matching BridgeActivity request, then waits on its own monitor. When the Messenger reports the
 * result, onCallback unregisters the receiver, passes the result to the request's callback and
 * wakes the thread, which loops to the next request. Both paths share currentRequest and messenger
 * under the thread object's lock.
 */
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
        while (true) {
            synchronized (BridgeRequestThread.this) {
                try {
                    // take() blocks until a request arrives. An interrupt while waiting restarts
                    // the loop without a request.
                    currentRequest = requestQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }
                this.messenger = new Messenger(currentRequest.getSource().getContext(), this);
                // listen for the broadcast that reports the request's result
                IntentFilter filter = new IntentFilter(Messenger.ACTION);
                // The receiver is registered before dispatch, so the result broadcast cannot
                // arrive before anyone listens for it.
                messenger.context.registerReceiver(messenger, filter);
                dispatchRequest();
                try {
                    // wait() releases the lock so that onCallback can enter from the receiver's
                    // thread. The loop resumes after its notify().
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCallback() {
        synchronized (BridgeRequestThread.this) {
            messenger.context.unregisterReceiver(messenger);
            currentRequest.getCallback().onCallback();
            notify();
        }
    }

    /**
     * According to the type initiate the corresponding request.
     */
    public void dispatchRequest() {
        // Each type maps to one BridgeActivity starter that is called with the request's source.
        // Only TYPE_PERMISSION also passes the permission list.
        switch (currentRequest.getType()) {
            case BridgeRequest.TYPE_APP_DETAILS: {
                BridgeActivity.requestAppDetails(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_PERMISSION: {
                BridgeActivity.requestPermission(currentRequest.getSource(), currentRequest.getPermissions());
                break;
            }
            case BridgeRequest.TYPE_INSTALL: {
                BridgeActivity.requestInstall(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_OVERLAY: {
                BridgeActivity.requestOverlay(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_ALERT_WINDOW: {
                BridgeActivity.requestAlertWindow(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_NOTIFY: {
                BridgeActivity.requestNotify(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_NOTIFY_LISTENER: {
                BridgeActivity.requestNotificationListener(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_WRITE_SETTING: {
                BridgeActivity.requestWriteSetting(currentRequest.getSource());
                break;
            }
            default:
                break;
        }
    }
}
