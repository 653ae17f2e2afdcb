package ru.obvador.foreman.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    private static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(text);
        d.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the first row: a tap, or a press held past the long-press timeout. */
    private static void touchFirstRow(NoteList a, boolean hold) {
        RecyclerView list = a.findViewById(R.id.list);
        View row = list.getChildAt(0);
        float x = row.getX() + 5, y = row.getY() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noteIsAddedEditedAndDeleted() {
        NoteList a = Robolectric.setupActivity(NoteList.class);
        a.Add(null);
        type("Купить цемент");
        assertEquals("Купить цемент", a.mAdapter.notes.get(0).getNote());

        touchFirstRow(a, false);
        type("Купить цемент М500, 10 мешков");
        assertEquals(1, a.mAdapter.getItemCount());
        assertEquals("Купить цемент М500, 10 мешков", a.mDBConnector.notes(0).get(0).getNote());

        touchFirstRow(a, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(a.mDBConnector.notes(0).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }
}
