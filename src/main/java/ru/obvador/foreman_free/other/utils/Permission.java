/*
 * Checks and requests the external-storage write permission at run time. State returns true at
 * once below API 23 or when the permission is already granted. Otherwise it calls
 * requestPermission, shows a long toast and returns false, so callers must try again after the
 * user answers. requestPermission either shows a rationale dialog, kept in the dialog field, or
 * asks the system directly with request code 1. The dialog's positive button is handled by
 * PermissionDialogListener, which gets this object and the context.
 */
package ru.obvador.foreman_free.other.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import ru.obvador.foreman_free.R;
import unnamed.PermissionDialogListener;

public class Permission {

    /**
     * Set only when the rationale dialog is shown; stays null otherwise.
     */
    public AlertDialog dialog;

    public boolean State(Context ctx)
    {
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            // Any exception from the request, such as a context that is not an Activity, is logged
            // and the method still reports false.
            if (!checkPermission(ctx)) {
                try {
                    requestPermission(ctx);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                Toast.makeText(ctx, "Нет доступа к памяти", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    public boolean checkPermission(Context ctx){
        return (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks read permission, not write. Returns null when it is denied, when there is no external
     * storage directory, or when listFiles fails.
     */
    @Nullable
    public File[] getExternalStorageFiles(Context ctx) {
        File[] files = null;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            File stor = Environment.getExternalStorageDirectory();
            files = stor != null ? stor.listFiles() : null;
        }
        return files;
    }

    public void requestPermission(Context context) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)context;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.error_storage));
            builder.setPositiveButton(R.string.est_positive, new PermissionDialogListener(this,context));
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.show();
        }
        else {
            // Request code 1 is the value the activity's permission-result callback receives.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
