/*
 * Robolectric tests that drive activity and fragment lifecycles and use recording listeners to
 * check which start, stop and destroy events LifecycleRegistry delivers. They cover each kind of
 * host: support and framework activities each get one headless fragment, fragments use their child
 * fragment manager, context wrappers are unwrapped to the activity, and a LifecycleManager takes
 * listeners directly. The remaining tests pin down the manager's ordering rules. Late listeners
 * get the current state replayed, stop always comes before destroy, and events after destroy are
 * dropped.
 */
package zalridex.base.lifecycle;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * Appends each event name and a space, so a full run reads "start stop destroy " and the tests
     * compare the whole sequence at once.
     */
    static class Recorder implements LifecycleListener {
        final StringBuilder log = new StringBuilder();
        @Override public void onLifecycleStart() { log.append("start "); }
        @Override public void onLifecycleStop() { log.append("stop "); }
        @Override public void onLifecycleDestroy() { log.append("destroy "); }
    }

    /**
     * Every recorder passed must hold exactly the same log; with no recorders nothing is checked.
     */
    private static void assertLogs(String expected, Recorder... recorders) {
        for (Recorder recorder : recorders) {
            assertEquals(expected, recorder.log.toString());
        }
    }

    @Test
    public void fragmentActivityHostGoesThroughOneSupportFragment() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(controller.get(), a);
        LifecycleRegistry.register(controller.get(), b);
        controller.start().resume();
        // Two registrations on one activity must share a single headless fragment rather than
        // adding one per listener.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertTrue(controller.get().getSupportFragmentManager().getFragments().get(0) instanceof SupportFragment);
        controller.pause().stop().destroy();
        assertLogs("start stop destroy ", a, b);
    }

    @Test
    public void activityHostGoesThroughOneFrameworkFragment() {
        // A plain Activity has no support fragment manager, so the framework fragment manager and
        // FrameworkFragment are expected here instead.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(controller.get(), a);
        LifecycleRegistry.register(controller.get(), b);
        controller.start().resume();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
        assertTrue(controller.get().getFragmentManager().getFragments().get(0) instanceof FrameworkFragment);
        controller.pause().stop().destroy();
        assertLogs("start stop destroy ", a, b);
    }

    @Test
    public void fragmentHostsUseTheirChildFragmentManager() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        Fragment support = new Fragment();
        android.app.Fragment framework = new android.app.Fragment();
        // commitNow attaches the fragments before registration, so their child fragment managers
        // belong to fragments that are already added.
        controller.get().getSupportFragmentManager().beginTransaction().add(support, "support").commitNow();
        controller.get().getFragmentManager().beginTransaction().add(framework, "framework").commitNow();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(support, a);
        LifecycleRegistry.register(framework, b);
        controller.start().resume();
        assertTrue(support.getChildFragmentManager().getFragments().get(0) instanceof SupportFragment);
        assertTrue(framework.getChildFragmentManager().getFragments().get(0) instanceof FrameworkFragment);
        controller.pause().stop().destroy();
        assertLogs("start stop destroy ", a, b);
    }

    @Test
    public void contextWrappersAreUnwrappedToTheActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        // Two nested wrappers of different classes must be unwrapped down to the activity; the log
        // has no destroy because the controller is never destroyed.
        Object wrapper = new androidx.appcompat.view.ContextThemeWrapper(new ContextThemeWrapper(controller.get(), 0), 0);
        Recorder a = new Recorder();
        LifecycleRegistry.register(wrapper, a);
        controller.start().resume().pause().stop();
        assertLogs("start stop ", a);
    }

    @Test
    public void lifecycleHostTakesListenersDirectly() {
        LifecycleManager manager = new LifecycleManager();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(manager, a);
        LifecycleRegistry.register(manager, b);
        manager.onLifecycleStart();
        manager.onLifecycleDestroy();
        assertLogs("start stop destroy ", a, b);
    }

    @Test
    public void unregisteredListenerGetsNothingMore() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(controller.get(), a);
        LifecycleRegistry.register(controller.get(), b);
        controller.start();
        // Removed after start, so a keeps only "start " while b also gets the stop.
        LifecycleRegistry.unregister(controller.get(), a);
        controller.stop();
        assertLogs("start ", a);
        assertLogs("start stop ", b);
    }

    @Test(expected = IllegalArgumentException.class)
    public void assertHostRejectsOtherTypes() {
        // A String is none of the accepted host types.
        LifecycleRegistry.assertHost("host");
    }

    @Test
    public void nullHostIsIgnoredAndFinishingActivityDestroysAtOnce() {
        Recorder ignored = new Recorder(), dying = new Recorder();
        // A null host is expected to be ignored without an exception.
        LifecycleRegistry.register(null, ignored);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
        controller.get().finish();
        // Registering on an already finishing activity is expected to deliver destroy at once,
        // with no start even though the activity was started, and to add no fragment.
        LifecycleRegistry.register(controller.get(), dying);
        assertLogs("", ignored);
        assertLogs("destroy ", dying);
        assertEquals(0, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void finishingActivityDestroysFromPauseOnce() {
        ActivityController<FragmentActivity> support = Robolectric.buildActivity(FragmentActivity.class).create();
        ActivityController<Activity> framework = Robolectric.buildActivity(Activity.class).create();
        Recorder a = new Recorder(), b = new Recorder();
        LifecycleRegistry.register(support.get(), a);
        LifecycleRegistry.register(framework.get(), b);
        support.start().resume();
        framework.start().resume();
        support.get().finish();
        framework.get().finish();
        // Pause alone on a finishing host already yields the full log; the stop and destroy that
        // follow must add nothing.
        support.pause();
        framework.pause();
        assertLogs("start stop destroy ", a, b);
        support.stop().destroy();
        framework.stop().destroy();
        assertLogs("start stop destroy ", a, b);
    }

    @Test
    public void managerReplaysCurrentStateToLateListeners() {
        LifecycleManager manager = new LifecycleManager();
        Recorder early = new Recorder();
        manager.addListener(early);
        manager.onLifecycleStart();
        Recorder started = new Recorder();
        // Added while started, so it is expected to get start replayed and then the later stop and
        // destroy.
        manager.addListener(started);
        manager.onLifecycleStop();
        Recorder stopped = new Recorder();
        manager.addListener(stopped);
        manager.onLifecycleDestroy();
        Recorder destroyed = new Recorder();
        // Added after destroy, it is expected to get "stop destroy " replayed; stopped got its
        // stop at add time and destroy live.
        manager.addListener(destroyed);
        assertLogs("start stop destroy ", early, started);
        assertLogs("stop destroy ", stopped, destroyed);
    }

    @Test
    public void managerSendsStopBeforeDestroyOnlyOnceAndDropsListeners() {
        LifecycleManager manager = new LifecycleManager();
        Recorder a = new Recorder();
        manager.addListener(a);
        manager.onLifecycleStart();
        // Stop is sent before destroy, and the stop, destroy and start that follow are all
        // dropped, which leaves one of each.
        manager.onLifecycleDestroy();
        manager.onLifecycleStop();
        manager.onLifecycleDestroy();
        manager.onLifecycleStart();
        assertLogs("start stop destroy ", a);
    }
}
