/*
 * Base for something that registers and unregisters itself by following a host, which it
 * subscribes to through LifecycleRegistry. With expand false it is registered from each start to
 * the next stop; with expand true from construction until destroy. A destroy from the host or from
 * destory ends it for good.
 */
package zalridex.base.lifecycle.extension;

import android.os.Handler;
import android.os.Looper;

import zalridex.base.lifecycle.LifecycleListener;
import zalridex.base.lifecycle.LifecycleRegistry;

public abstract class SelfManage implements LifecycleListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Object host;
    private boolean expand;
    /**
     * registered covers a queued or completed register, pending only the queued one, and destroyed
     * blocks any later register.
     */
    private boolean registered, destroyed, pending;

    public SelfManage(Object host, boolean expand) {
        this.host = host;
        this.expand = expand;
        LifecycleRegistry.assertHost(host);
        attachToHost();
        if (expand) {
            registerInternal();
        }
    }

    @Override
    public final void onLifecycleStart() {
        registerInternal();
    }

    @Override
    public final void onLifecycleStop() {
        if (!expand && registered) {
            unregisterInternal();
        }
    }

    @Override
    public final void onLifecycleDestroy() {
        if (expand && registered) {
            unregisterInternal();
        }
        // A host that is already dying destroys from the constructor, before the expanded register.
        destroyed = true;
    }

    public boolean isExpand() {
        return expand;
    }

    private void unregisterInternal() {
        // A register still queued is dropped instead, as nothing is registered yet.
        if (pending) {
            pending = false;
        } else {
            unregister();
        }
        registered = false;
    }

    private void registerInternal() {
        if (!registered && !destroyed) {
            registered = true;
            pending = true;
            // Posting runs register on a later main-looper turn, so when constructed on the main
            // thread a start delivered during super's attachToHost cannot reach a subclass's
            // register before its fields are set.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pending) {
                        pending = false;
                        register();
                    }
                }
            });
        }
    }

    protected void register() {

    }

    protected abstract void unregister();

    public void attachToHost() {
        LifecycleRegistry.register(host, this);
    }

    public void detachFromHost() {
        LifecycleRegistry.unregister(host, this);
    }

    /**
     * Manual teardown, also detaching from the host.
     */
    public void destory() {
        if (registered) {
            unregisterInternal();
        }
        detachFromHost();
        destroyed = true;
    }

}
