/*
 * Attaches LifecycleListeners to Android hosts so they follow the host's lifecycle. A host
 * implementing Lifecycle takes the listener itself; an activity or fragment gets a container
 * fragment in its fragment manager, looked up by one fixed tag or added if absent, and the
 * listener is added to that; context wrappers are unwrapped to their base context and retried.
 * Fragments created here stay in a per-manager pending map until a main-looper message removes
 * them, so repeated calls before the add has executed reuse one fragment.
 */
package zalridex.base.lifecycle;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.TintContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

public class LifecycleRegistry {

    /**
     * Support fragment
     */
    private static final HashMap<FragmentManager, SupportFragment> pendingSupportFragment = new HashMap<>();
    /**
     * Framework fragment
     */
    private static final HashMap<android.app.FragmentManager, FrameworkFragment> pendingFragment = new HashMap<>();

    /**
     * Message codes telling HANDLER which pending map to clean; msg.obj carries the fragment
     * manager key.
     */
    private static final int REMOVE_FRAGMENT = 1;
    private static final int REMOVE_SUPPORT_FRAGMENT = 2;

    /**
     * Handles messages on the main thread, removing the manager's pending entry under the same
     * lock the lookups use.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            switch (msg.what){
                case REMOVE_FRAGMENT:
                    synchronized (pendingFragment) {
                        pendingFragment.remove(msg.obj);
                    }
                    break;
                case REMOVE_SUPPORT_FRAGMENT:
                    synchronized (pendingSupportFragment) {
                        pendingSupportFragment.remove(msg.obj);
                    }
                    break;
            }
            return true;
        }
    });

    private static final String TAG = "LifecycleRegistry";
    /**
     * Tag under which the container fragment is added and later found again in each fragment
     * manager.
     */
    private static final String FRAGMENT_TAG = "zalridex.manager.LifecycleRegistry";

    /**
     * Throws IllegalArgumentException for any host type register cannot dispatch on; a null host
     * passes every test and throws NullPointerException at getClass.
     */
    public static void assertHost(Object host) {
        if (!(host instanceof FragmentActivity)
                && !(host instanceof Activity)
                && !(host instanceof Fragment)
                && !(host instanceof android.app.Fragment)
                && !(host instanceof TintContextWrapper)
                && !(host instanceof ContextThemeWrapper)
                && !(host instanceof androidx.appcompat.view.ContextThemeWrapper)&& !(host instanceof Lifecycle)) {
            throw new IllegalArgumentException("host type in not supported: " + host.getClass().getName());
        }
    }

    public static void register(final Object host, final LifecycleListener lifecycleListener) {
        if (host == null) {
            return;
        }
        // Only activities are checked here; a finishing or destroyed activity is not subscribed
        // and the listener receives destroy at once.
        if (isGoing2Die(host)) {
            lifecycleListener.onLifecycleDestroy();
            return;
        }
        // Order matters: Lifecycle first so such hosts manage their own listeners, and
        // FragmentActivity before Activity since it is also an Activity and must use its support
        // fragment manager.
        if (host instanceof Lifecycle) {
            ((Lifecycle) host).addListener(lifecycleListener);
        } else if (host instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) host;
            addLifecycle(activity.getSupportFragmentManager(), lifecycleListener);
        } else if (host instanceof Activity) {
            Activity activity = (Activity) host;
            addLifecycle(activity.getFragmentManager(), lifecycleListener);
        } else if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            addLifecycle(fragment.getChildFragmentManager(), lifecycleListener);
        } else if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            addLifecycle(fragment.getChildFragmentManager(), lifecycleListener);
        } else if (host instanceof TintContextWrapper
                || host instanceof ContextThemeWrapper
                || host instanceof androidx.appcompat.view.ContextThemeWrapper) {
            // The base context goes through register again, including the dying-activity check; a
            // base that is no supported type ends at the warning.
            register(((ContextWrapper) host).getBaseContext(), lifecycleListener);
        } else {
            Log.w(TAG, "register:context not supported, you should cancel requests bounded to the host manually when host is destroyed");
        }
    }

    /**
     * Same dispatch as register without the null and dying checks, so a null host reaches the
     * warning. An IllegalStateException from the fragment calls makes the listener receive destroy
     * instead.
     */
    public static void unregister(final Object host, final LifecycleListener lifecycleListener) {
        try {
            if (host instanceof Lifecycle) {
                ((Lifecycle) host).removeListener(lifecycleListener);
            } else if (host instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) host;
                removeLifecycle(activity.getSupportFragmentManager(), lifecycleListener);
            } else if (host instanceof Activity) {
                Activity activity = (Activity) host;
                removeLifecycle(activity.getFragmentManager(), lifecycleListener);
            } else if (host instanceof Fragment) {
                Fragment fragment = (Fragment) host;
                removeLifecycle(fragment.getChildFragmentManager(), lifecycleListener);
            } else if (host instanceof android.app.Fragment) {
                android.app.Fragment fragment = (android.app.Fragment) host;
                removeLifecycle(fragment.getChildFragmentManager(), lifecycleListener);
            } else if (host instanceof TintContextWrapper
                    || host instanceof ContextThemeWrapper
                    || host instanceof androidx.appcompat.view.ContextThemeWrapper) {
                unregister(((ContextWrapper) host).getBaseContext(), lifecycleListener);
            } else {
                Log.w(TAG, "register:context not supported, you should cancel requests bounded to the host manually when host is destroyed");
            }
        } catch (IllegalStateException e) {
            lifecycleListener.onLifecycleDestroy();
            e.printStackTrace();
        }
    }

    /**
     * Overloads pick the support or platform container by the static type of the fragment manager.
     */
    private static void addLifecycle(FragmentManager manager, LifecycleListener lifecycleListener) {
        getSupportFragment(manager).addListener(lifecycleListener);
    }

    private static void addLifecycle(android.app.FragmentManager manager, LifecycleListener lifecycleListener) {
        getFrameworkFragment(manager).addListener(lifecycleListener);
    }

    private static void removeLifecycle(FragmentManager manager, LifecycleListener lifecycleListener) {
        getSupportFragment(manager).removeListener(lifecycleListener);
    }

    private static void removeLifecycle(android.app.FragmentManager manager, LifecycleListener lifecycleListener) {
        getFrameworkFragment(manager).removeListener(lifecycleListener);
    }

    /**
     * Lookup order: pending map, then the manager by tag, then a new fragment. The map lock is
     * held throughout, so concurrent callers for one manager are serialized and the second sees
     * the first one's pending entry.
     */
    private static SupportFragment getSupportFragment(FragmentManager manager) {
        synchronized (pendingSupportFragment) {
            SupportFragment fragment = pendingSupportFragment.get(manager);
            if (fragment != null) {
                return fragment;
            }
            // Whatever fragment holds the tag is cast to SupportFragment; a different type there
            // throws ClassCastException.
            fragment = (SupportFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                System.out.println("create container support fragment:"+manager.toString());
                fragment = new SupportFragment();
                pendingSupportFragment.put(manager, fragment);
                // commitAllowingStateLoss adds the fragment even after the host has saved its
                // state, where commit would throw.
                manager.beginTransaction().add(fragment ,FRAGMENT_TAG). commitAllowingStateLoss();
                // keep the fragment pending until the queued commit has run
                HANDLER.sendMessage(HANDLER.obtainMessage(REMOVE_SUPPORT_FRAGMENT, manager));
            }
            return fragment;
        }
    }

    /**
     * Same three-step lookup for platform fragment managers, with its own map, lock and message
     * code.
     */
    private static FrameworkFragment getFrameworkFragment(android.app.FragmentManager manager) {
        synchronized (pendingFragment) {
            FrameworkFragment fragment = pendingFragment.get(manager);
            if (fragment != null) {
                return fragment;
            }
            fragment = (FrameworkFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new FrameworkFragment();
                pendingFragment.put(manager, fragment);
                manager.beginTransaction().add(fragment ,FRAGMENT_TAG). commitAllowingStateLoss();
                // keep the fragment pending until the queued commit has run
                HANDLER.sendMessage(HANDLER.obtainMessage(REMOVE_FRAGMENT, manager));
            }
            return fragment;
        }
    }

    /**
     * Fragments and wrappers report false; wrappers are checked after unwrapping, when register
     * recurses with their base context.
     */
    private static boolean isGoing2Die(Object object) {
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            return activity.isDestroyed() || activity.isFinishing();
        }
        return false;
    }
}
