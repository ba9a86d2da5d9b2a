// Stand-in for the old support library's LocalBroadcastManager (called by paho's Android service 1.1.1; not served
// in a form that fits): hands every call on to androidx's LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager delegate;

    private LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Unlike the support library, whose getInstance keeps one instance for the process, this
     * returns a new wrapper whenever androidx's getInstance gives a different object.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager current =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        if (instance == null || instance.delegate != current) {
            instance = new LocalBroadcastManager(current);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        delegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        delegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return delegate.sendBroadcast(intent);
    }
}
