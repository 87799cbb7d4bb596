/*
 * Holds a listener set and one current state, and forwards each start, stop or destroy event to
 * every listener. Destroy is preceded by stop unless already stopped, notifies all, then clears
 * the set; further stop and destroy calls are ignored until onCreate clears the flags.
 */
package zalridex.base.lifecycle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Lifecycle forwarder
 */
public final class LifecycleManager implements Lifecycle,LifecycleListener{

    private static final int STATE_STARTED  = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_DESTROYED = 3;

    private final Set<LifecycleListener> mLifecycleListeners = new CopyOnWriteArraySet<>();

    /**
     * changeState keeps at most one true; all false means not started, new or after onCreate.
     */
    private boolean isStarted, isStopped, isDestroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        // Null or already present listeners are ignored, so a duplicate add replays nothing.
        if (listener == null || mLifecycleListeners.contains(listener)) {
            return;
        }
        synchronized (mLifecycleListeners) {
            mLifecycleListeners.add(listener);
        }
        // A late listener is brought level with the current state: after start it gets start,
        // after stop it gets stop, after destroy it gets stop then destroy.
        if(isStarted){
            listener.onLifecycleStart();
        }else if(isDestroyed){
            // Only one flag is set at a time, so once destroyed isStopped is false and this stop
            // is always sent.
            if(!isStopped){
                listener.onLifecycleStop();
            }
            listener.onLifecycleDestroy();
        }else if(isStopped){
            listener.onLifecycleStop();
        }
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        if (listener != null){
            synchronized (mLifecycleListeners) {
                mLifecycleListeners.remove(listener);
            }
        }
    }

    public void onCreate(){
        isStarted = false;
        isStopped = false;
        isDestroyed = false;
    }

    @Override
    public void onLifecycleStart() {
        changeState(STATE_STARTED);
        synchronized (mLifecycleListeners) {
            for(LifecycleListener listener: mLifecycleListeners){
                listener.onLifecycleStart();
            }
        }
    }

    @Override
    public void onLifecycleStop() {
        if(isDestroyed){
            return;
        }
        changeState(STATE_STOPPED);
        synchronized (mLifecycleListeners) {
            for(LifecycleListener listener: mLifecycleListeners){
                listener.onLifecycleStop();
            }
        }
    }

    @Override
    public void onLifecycleDestroy() {
        if(isDestroyed){
            return;
        }
        if(!isStopped){
            onLifecycleStop();
        }
        changeState(STATE_DESTROYED);
        synchronized (mLifecycleListeners) {
            for(LifecycleListener listener: mLifecycleListeners){
                listener.onLifecycleDestroy();
            }
            mLifecycleListeners.clear();
        }
    }

    private void changeState(int state){
        isStarted = state == STATE_STARTED;
        isStopped = state == STATE_STOPPED;
        isDestroyed = state == STATE_DESTROYED;
    }
}
