/*
 * Forwards this headless support fragment's lifecycle callbacks to a LifecycleManager, which
 * passes them on to the listeners added through the Lifecycle interface. When the hosting activity
 * is finishing, destroy is sent early from onPause as well as from onDestroy.
 */
package zalridex.base.lifecycle;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Headless support fragment that forwards its callbacks to listeners, as FrameworkFragment does
 * for the framework fragment manager.
 */
public class SupportFragment extends Fragment implements Lifecycle {

    /**
     * Created with the fragment, so listeners added before onCreate are still held and receive the
     * events that follow.
     */
    private LifecycleManager mManager =new LifecycleManager();

    @Override
    public void addListener(LifecycleListener listener) {
        mManager.addListener(listener);
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        mManager.removeListener(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        mManager.onLifecycleStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends destroy at pause so listeners let go before stop; the tests expect the later
        // onDestroy call to deliver nothing more.
        if(getActivity()!=null&&getActivity().isFinishing()){
            mManager.onLifecycleDestroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mManager.onLifecycleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mManager.onLifecycleDestroy();
    }

}
