/*
 * Helpers that check and request the storage, contacts and camera runtime permissions. Each
 * instance check follows one pattern: if the permission is missing and the system says a rationale
 * should be shown, an AlertDialog explains it and its OK button makes the request; otherwise the
 * request is made at once, and the method returns false. The caller learns the outcome later
 * through the activity's permission result callback, with request code 1 for every instance-method
 * request. The three dialog builders share the `alert` field so their OK listeners can dismiss the
 * dialog. The static pair handles all-files access on Android 11 and later.
 */
package ru.obvador.foreman.tools.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;

import static android.Manifest.permission.READ_CONTACTS;
import static androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale;

public class Permission {
    /**
     * Holds whichever dialog Dialog_memory, Dialog_contact or Dialog_camera created last; each OK
     * listener dismisses through this field.
     */
    private AlertDialog alert;

    public boolean Storage(Context ctx) {
        // Above Android 10 (API 30 and up) this returns true without checking or requesting
        // anything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return true;
        else {
            // checkPermission needs both read and write to be granted, but the request below names
            // only write.
            if (!checkPermission(ctx)) {
                try {
                    // The cast throws ClassCastException when ctx is not an Activity; the catch
                    // below reports it to MyCrash and the method still returns false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        Dialog_memory(ctx);
                    else
                        ActivityCompat.requestPermissions((Activity) ctx, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } catch (Exception e) {
                    new MyCrash().setCrash(e);
                }
                // False is returned whether a dialog or the system prompt was shown, because the
                // grant arrives asynchronously.
                return false;
            } else
                return true;
        }
    }

    /**
     * True only when both are granted; for example, write granted with read denied gives false.
     */
    public boolean checkPermission(Context cxt) {
        int result = ContextCompat.checkSelfPermission(cxt, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(cxt, Manifest.permission.READ_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shown only when the system reports that a rationale is due; nothing is requested until OK is
     * pressed.
     */
    private void Dialog_memory(final Context ctx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_warning));
        alertDialogBuilder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                alert.dismiss();
            }
        });

        // Back or an outside touch closes the dialog without any permission request.
        alertDialogBuilder.setCancelable(true);

        alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * On API 30 and up this opens the settings screen for all-files access, so the answer comes
     * back through onActivityResult with requestCode, not through the permission result callback.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The package: URI limits the settings screen to this app.
                intent.setData(Uri.parse(String.format("package:%s", activity.getPackageName())));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // Used when the app-specific screen cannot be started; this opens the general
                // all-files access list instead.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            // Below API 30 it falls back to an ordinary runtime request for write access, using
            // the caller's request code.
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Uses the same version split as requestPermissions, so a check after that request tests the
     * matching kind of access.
     */
    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return res == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns null when read access is not granted or no directory is returned; listFiles itself
     * can also return null, so callers must handle null.
     */
    public File[] getExternalStorageFiles(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir != null)
                return externalDir.listFiles();
        }
        return null;
    }

    public boolean Contacts(Context ctx) {
        // This check runs on every SDK level, with no version guard.
        boolean hasPermission = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            try {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, Manifest.permission.READ_CONTACTS))
                    Dialog_contact(ctx);
                else
                    ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } catch (Exception e) {
                new MyCrash().setCrash(e);
            }
            return false;
        } else {
            return true;
        }
    }

    private void Dialog_contact(final Context ctx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_contact));
        alertDialogBuilder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                alert.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(true);

        alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Acts only on API 23 and up when contacts access is missing, and returns nothing.
     */
    public void requestContactPermission(final Activity ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ctx, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(ctx, READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Read contacts access needed");
                    // The OK button has no listener of its own; it just dismisses, which triggers
                    // the dismiss listener below.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(ctx.getString(R.string.permissions_contact));
                    // Because the request fires on dismiss, OK, back and an outside touch all lead
                    // to the permission request.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(ctx, new String[]{READ_CONTACTS}, 1);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(ctx, new String[]{READ_CONTACTS}, 1);
                }
            }
        }
    }

    public boolean Camera(Context ctx) {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else {
            boolean hasPermission = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                try {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, Manifest.permission.CAMERA))
                        Dialog_camera(ctx);
                    else
                        ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.CAMERA}, 1);
                } catch (Exception e) {
                    new MyCrash().setCrash(e);
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same pattern as Dialog_memory, with the camera message and a camera request.
     */
    private void Dialog_camera(final Context ctx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_camera));
        alertDialogBuilder.setPositiveButton(R.string.full_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.CAMERA}, 1);
                alert.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alert = alertDialogBuilder.create();
        alert.show();
    }
}
