/*
 * Platform fragment that forwards its own lifecycle callbacks to a LifecycleManager, which keeps
 * the listeners added through the Lifecycle methods and tells them about start, stop and destroy.
 */
package zalridex.base.lifecycle;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class FrameworkFragment extends Fragment implements Lifecycle {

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
        // A finishing activity gets destroy delivered already at pause; the later onDestroy call
        // is then ignored by the manager because it is already destroyed.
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
