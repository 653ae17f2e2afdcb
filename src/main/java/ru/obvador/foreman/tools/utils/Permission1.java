/*
 * Storage, contacts and camera permission helpers built on the same check, rationale dialog and
 * request pattern, all with request code 1. A check returns true when access is already granted.
 * Otherwise it shows a rationale dialog or the system prompt and returns false, leaving the result
 * to the activity's permission callback. Dialog_memory, Dialog_contact and Dialog_camera store
 * their dialog in the shared `alert` field, and their OK listeners dismiss it through that field
 * after requesting.
 */
package ru.obvador.foreman.tools.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;

import static android.Manifest.permission.READ_CONTACTS;
import static androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale;

public class Permission1 {
	 
	/**
	 * Points at the last dialog created by any of the three dialog methods.
	 */
	private AlertDialog alert;
	
    private void Dialog_memory(final Context ctx) {
    	
       AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(ctx);
    	
       alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_warning));
       
       alertDialogBuilder.setPositiveButton(R.string.full_ok,new DialogInterface.OnClickListener() {
    	
	   @Override
	   public void onClick(DialogInterface arg0, int arg1) {
		   // The request is made only from OK; a cancel leaves the permission unrequested.
		   ActivityCompat.requestPermissions((Activity) ctx, new String[]{
	                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
           
            alert.dismiss();
			}
		  });
       
      alertDialogBuilder.setCancelable(true);
	   
	   alert = alertDialogBuilder.create();
       
       alert.show();
       
	}

	/**
	 * Null is returned when read access is missing or no directory is returned; listFiles may
	 * itself return null.
	 */
	public File[] getExternalStorageFiles(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			File externalDir = Environment.getExternalStorageDirectory();
			if (externalDir != null)
				return externalDir.listFiles();
		}
		return null;
	}

	public boolean Contacts(Context ctx) {
		// Below API 23 contacts access is granted at install time, so true is returned without a
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		else {
			boolean hasPermission = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)
					== PackageManager.PERMISSION_GRANTED);

			if (!hasPermission) {
				try {
					// A non-Activity ctx fails this cast; the exception is reported to MyCrash and
					// false is still returned.
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, Manifest.permission.READ_CONTACTS))
						Dialog_contact(ctx);
					else
						ActivityCompat.requestPermissions((Activity) ctx, new String[]{
								Manifest.permission.READ_CONTACTS}, 1);
				} catch (Exception e) {
					new MyCrash().setCrash(e);
				}
				// False means a dialog or prompt is pending, not that access was refused.
				return false;
			} else {
				return true;
			}
		}
	}

	private void Dialog_contact(final Context ctx) {

		AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(ctx);

		alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_contact));

		alertDialogBuilder.setPositiveButton(R.string.full_ok,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ActivityCompat.requestPermissions((Activity) ctx, new String[]{
						Manifest.permission.READ_CONTACTS}, 1);

				alert.dismiss();
			}
		});

		alertDialogBuilder.setCancelable(true);

		alert = alertDialogBuilder.create();

		alert.show();
	}

	public void requestContactPermission(final Activity ctx) {
		// Does nothing below API 23 or when access is already granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(ctx, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

				if (shouldShowRequestPermissionRationale(ctx, READ_CONTACTS)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Read contacts access needed");
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setMessage(ctx.getString(R.string.permissions_contact));
					// The request fires on any dismissal, so OK, back and an outside touch all
					// request the permission.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ActivityCompat.requestPermissions(ctx, new String[]{READ_CONTACTS}, 1);
						}
					});
					builder.show();
				} else {
					/* request the permission. */
					ActivityCompat.requestPermissions(ctx, new String[]{READ_CONTACTS}, 1);
				}
			}
		}
	}

	//Camera
	public boolean Camera(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		else {
			boolean hasPermission = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED);
			if (!hasPermission) {
				try {
					// Shows the camera rationale dialog only when the system asks for one;
					// otherwise it requests directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, Manifest.permission.CAMERA))
						Dialog_camera(ctx);
					else
						ActivityCompat.requestPermissions((Activity) ctx, new String[]{
								Manifest.permission.CAMERA}, 1);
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
	 * OK requests camera access with code 1, then dismisses the dialog through `alert`.
	 */
	private void Dialog_camera(final Context ctx) {

		AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(ctx);

		alertDialogBuilder.setMessage(ctx.getString(R.string.permissions_camera));

		alertDialogBuilder.setPositiveButton(R.string.full_ok,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ActivityCompat.requestPermissions((Activity) ctx, new String[]{
						Manifest.permission.CAMERA}, 1);

				alert.dismiss();
			}
		});

		alertDialogBuilder.setCancelable(true);

		alert = alertDialogBuilder.create();

		alert.show();
	}
}
