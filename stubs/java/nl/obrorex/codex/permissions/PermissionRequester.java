package nl.obrorex.codex.permissions;

import android.content.Context;
import android.content.Intent;

/**
 * What an activity or a support fragment offers to ask for permissions and start activities for
 * a result; both have these methods already, only getContext() an activity must add.
 */
public interface PermissionRequester {

    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);

    void requestPermissions(String[] permissions, int requestCode);

    boolean shouldShowRequestPermissionRationale(String permission);
}
