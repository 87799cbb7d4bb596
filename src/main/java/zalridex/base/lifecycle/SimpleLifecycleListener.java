package zalridex.base.lifecycle;

/**
 * A simple implementation adapters with empty body for {@link LifecycleListener}.
 */
public class SimpleLifecycleListener implements LifecycleListener {

    /**
     * Subclasses override only the callbacks they need; the rest do nothing.
     */
    @Override
    public void onLifecycleStart() {

    }

    @Override
    public void onLifecycleStop() {

    }

    @Override
    public void onLifecycleDestroy() {

    }
}
