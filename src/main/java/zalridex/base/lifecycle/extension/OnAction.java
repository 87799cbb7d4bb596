/*
 * Callback receiving a broadcast's action string and its full intent.
 */
package zalridex.base.lifecycle.extension;

import android.content.Intent;

public interface OnAction {

    void onAction(String action, Intent intent);

}
