/*
 * Robolectric tests for SelfManageBroadcast, which registers a receiver for the listed actions,
 * ties its lifetime to a host's lifecycle and passes each received action to an OnAction callback.
 * Each test records the received action names in order. It then checks when the receiver exists
 * for the local, global and expanded variants.
 */
package zalridex.base.lifecycle.extension;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfManageBroadcastTest {

    /**
     * Only created, so each test starts from a host that has not been started yet.
     */
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
    private final FragmentActivity activity = controller.get();
    private final StringBuilder received = new StringBuilder();
    private final OnAction onAction = new OnAction() {
        @Override public void onAction(String action, Intent intent) {
            received.append(action).append(' ');
        }
    };

    /**
     * Runs the tasks queued on the main looper; the tests call it before relying on a registration
     * and after sending global broadcasts.
     */
    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    private void sendLocal(String... actions) {
        for (String action : actions) {
            // sendBroadcastSync delivers to matching local receivers before it returns, so no idle
            // is needed after it.
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(action));
        }
    }

    @Test
    public void localReceiverLivesWhileHostIsStarted() {
        new SelfManageBroadcast(activity, activity, onAction).listen("a", "b");
        // Sent before start and so lost; of the later sends only the listed "a" and "b" arrive
        // while started, which gives "a b ".
        sendLocal("a");
        controller.start();
        idle();
        sendLocal("a", "b", "c");
        controller.stop();
        sendLocal("a", "b");
        assertEquals("a b ", received.toString());
    }

    @Test
    public void globalReceiverGoesThroughTheContext() {
        // The two false flags select a receiver registered on the context: the local "a" is not
        // received, while the global "a" and "b" are.
        new SelfManageBroadcast(activity, activity, false, false, onAction).listen("a", "b");
        controller.start();
        idle();
        sendLocal("a");
        activity.sendBroadcast(new Intent("a"));
        activity.sendBroadcast(new Intent("b"));
        activity.sendBroadcast(new Intent("c"));
        idle();
        controller.stop();
        activity.sendBroadcast(new Intent("a"));
        idle();
        assertEquals("a b ", received.toString());
    }

    @Test
    public void stopBeforeThePostedRegisterLeavesNoReceiver() {
        new SelfManageBroadcast(activity, activity, false, false, onAction).listen("a");
        // Stopping before the queued registration runs must leave no receiver behind.
        controller.start().stop();
        idle();
        activity.sendBroadcast(new Intent("a"));
        idle();
        assertEquals("", received.toString());
    }

    @Test
    public void expandedReceiverLivesUntilDestroyOrDestory() {
        // The expanded variant is received before start and through stop: "a b", then "a b", then
        // only "a" after destory(), then nothing after destroy.
        new SelfManageBroadcast(activity, activity, true, onAction).listen("a");
        SelfManageBroadcast destoryed = new SelfManageBroadcast(activity, activity, true, onAction);
        destoryed.listen("b");
        idle();
        sendLocal("a", "b");
        controller.start().stop();
        sendLocal("a", "b");
        destoryed.destory();
        sendLocal("a", "b");
        controller.destroy();
        sendLocal("a", "b");
        assertEquals("a b a b a ", received.toString());
    }

    @Test
    public void expandedReceiverOnAFinishingHostIsNeverRegistered() {
        // Finished before listen, so idle runs no registration and the local send is lost.
        activity.finish();
        new SelfManageBroadcast(activity, activity, true, onAction).listen("a");
        idle();
        sendLocal("a");
        assertEquals("", received.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void listenNullThrows() {
        // The cast passes a null array as the varargs argument instead of an array that holds one
        // null.
        new SelfManageBroadcast(activity, activity, onAction).listen((String[]) null);
    }
}
