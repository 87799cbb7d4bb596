/*
 * Source that listeners subscribe to for start, stop and destroy events.
 */
package zalridex.base.lifecycle;

public interface Lifecycle {

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);

}
