/*
 * Broadcast receiver whose registration follows SelfManage's lifecycle rules, registered with
 * LocalBroadcastManager or with the Context, and handing each received intent's action and intent
 * to the OnAction.
 */
package zalridex.base.lifecycle.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SelfManageBroadcast extends SelfManage {

    private final Context mContext;
    private final IntentFilter mFilter;
    private final OnAction mOnAction;
    private final boolean localBroadcast;
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            mOnAction.onAction(intent.getAction(), intent);
        }
    };

    /**
     * local chooses LocalBroadcastManager, which only delivers broadcasts sent within the app's
     * process, over Context registration.
     */
    public SelfManageBroadcast(Context context, Object host, boolean expand, boolean local, OnAction onAction) {
        super(host, expand);
        this.mContext = context;
        this.mOnAction = onAction;
        this.mFilter = new IntentFilter();
        this.localBroadcast = local;
    }

    public SelfManageBroadcast(Context context, Object host, boolean expand, OnAction onAction) {
        this(context, host, expand, true, onAction);
    }

    /**
     * Defaults to expand false and a local broadcast, so the receiver is registered only between
     * start and stop.
     */
    public SelfManageBroadcast(Context context, Object host, OnAction onAction) {
        this(context, host, false, onAction);
    }

    /**
     * Fills the filter read by the posted register, so actions listed right after construction on
     * the main thread are in the first registration. A null array throws; an empty one adds
     * nothing.
     */
    public void listen(String... actions) {
        if (actions == null) {
            throw new IllegalArgumentException("no action");
        }
        for (int i = 0; i < actions.length; i++) {
            mFilter.addAction(actions[i]);
        }
    }

    @Override
    protected void register() {
        if (localBroadcast) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, mFilter);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, mFilter);
        }
    }

    @Override
    protected void unregister() {
        if (localBroadcast) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        } else {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

}
