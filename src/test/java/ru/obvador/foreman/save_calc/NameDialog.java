/*
 * Drives a name dialog from a Robolectric test the way a user would. save clicks a menu item on
 * the screen, which is expected to open the dialog, and then hands over to answer. answer always
 * acts on the latest dialog shown, so it must run right after whatever opened it.
 */
package ru.obvador.foreman.save_calc;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import ru.obvador.foreman.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Answers the name dialog (DialogNameFrag2) of a save or a rename as a user does: types the name
 * and presses OK, so the dialog hands it to the screen's onDialogResult.
 */
public final class NameDialog {

    /** Types the name into the dialog shown last and presses OK. */
    public static void answer(String name) {
        // The dialog is looked up by time, not by id, so any dialog opened after the intended one
        // would be the one answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ET)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
    }

    /** Picks the screen's save item and names the calculation. */
    public static void save(Activity screen, int item, String name) {
        shadowOf(screen).clickMenuItem(item);
        answer(name);
    }
}
