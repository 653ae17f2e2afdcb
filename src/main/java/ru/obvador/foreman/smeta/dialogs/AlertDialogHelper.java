/*
 * Builds and shows an AlertDialog for a host context that is both an Activity and an
 * AlertDialogListener. A button is added only when its text is non-empty. Only the positive button
 * reports back: it passes the caller's from code to onPositiveClick and then dismisses. The
 * shorter overloads pass "" for missing button texts, so those buttons are left out, and they
 * default isCancelable to false where it is not given. The dialog created last is kept in a field
 * that every button handler dismisses.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper{

    Context context;
    Activity current_activity;
    AlertDialogListener callBack;
    /**
     * Assigned just before show, and the button handlers read it only when clicked, so it holds
     * whichever dialog was created last.
     */
    AlertDialog alertDialog = null;

    /**
     * Implemented by the host context; the from value lets one host tell apart which dialog's
     * positive button was pressed.
     */
    public interface AlertDialogListener{
        void onPositiveClick(int from);
    }

    /**
     * Both casts happen here, so a context that is not an Activity implementing
     * AlertDialogListener fails with ClassCastException at construction rather than when a dialog
     * is shown.
     */
    public AlertDialogHelper(Context context) {
        this.context = context;
        this.current_activity = (Activity) context;
        this.callBack = (AlertDialogListener) context;
    }

    public void showAlertDialog(
            String title,
            String message,
            String positiveBtnText,
            String negativeBtnText,
            String neutralBtnText,
            final int from,
            boolean isCancelable){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(current_activity);

        if(!TextUtils.isEmpty(title)) alertDialogBuilder.setTitle(title);
        if(!TextUtils.isEmpty(message)) alertDialogBuilder.setMessage(message);
        // TextUtils.isEmpty is true for both null and "", so either one leaves this button out;
        // the overloads below rely on that by passing "".
        if(!TextUtils.isEmpty(positiveBtnText)){
            alertDialogBuilder.setPositiveButton(positiveBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The anonymous listener captures the final from parameter, so the
                            // callback gets exactly the code the caller passed for this dialog.
                            callBack.onPositiveClick(from);
                            alertDialog.dismiss();
                        }
                    });
        }
        // The neutral and negative buttons only close the dialog; no callback reports that they
        // were pressed.
        if(!TextUtils.isEmpty(neutralBtnText)){
            alertDialogBuilder.setNeutralButton(neutralBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
        }
        if(!TextUtils.isEmpty(negativeBtnText)){
            alertDialogBuilder.setNegativeButton(negativeBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
        }

        // One dialog, built and shown on the caller's thread; with no negative text it has no
        // negative button.
        alertDialogBuilder.setCancelable(isCancelable);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showAlertDialog(String title, String message, String positiveBtnText, int from, boolean isCancelable) {
        showAlertDialog(title, message, positiveBtnText, "", "", from, isCancelable);
    }

    /**
     * Example: showAlertDialog("T", "M", "OK", 3) shows a non-cancelable dialog with a single OK
     * button, and pressing it calls onPositiveClick(3).
     */
    public void showAlertDialog(String title, String message, String positiveBtnText, int from) {
        showAlertDialog(title, message, positiveBtnText, "", "", from, false);
    }

    public void showAlertDialog(String title, String message, String positiveBtnText, String negativeBtnText, int from, boolean isCancelable){
        showAlertDialog(title, message, positiveBtnText, negativeBtnText, "", from, isCancelable);
    }

    public void showAlertDialog(String title, String message, String positiveBtnText, String negativeBtnText, int from){
        showAlertDialog(title, message, positiveBtnText, negativeBtnText, "", from, false);
    }

    public void showAlertDialog(String title, String message, String positiveBtnText, String negativeBtnText, String neutralBtnText, int from){
        showAlertDialog(title, message, positiveBtnText, negativeBtnText, neutralBtnText, from, false);
    }
}
