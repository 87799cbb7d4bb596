/*
 * Receiver of a host's start, stop and destroy events.
 */
package zalridex.base.lifecycle;

public interface LifecycleListener {

    void onLifecycleStart();
    void onLifecycleStop();
    void onLifecycleDestroy();
}
