/*
 * Opens the file manager from the plinth calculator's files menu item and checks folder navigation
 * and file opening. The test makes the FileUtil.AppPathEst folder with a small PDF in it, taps
 * into the folder and checks the title path. Tapping the file must start a chooser that wraps a
 * view intent for a PDF served by the app's content provider. Back must return the title to
 * FileUtil.AppPath.
 */
package ru.obvador.foreman.file_manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.tools.utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /** Taps the row showing that name. */
    private static void tap(FileManager a, String name) {
        RecyclerView list = a.findViewById(R.id.list);
        // A RecyclerView has no child rows until it is measured and laid out, and 1000 × 2000
        // gives room for the rows to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textViewDirectoryName);
            if (t.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                // The click's effect is posted, so the looper is idled before the caller checks
                // the title or started activities.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Rows are matched on the full shown name, so a missing name fails the test here rather
        // than later.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void opensFoldersAndHandsAPickedFileToTheViewer() throws Exception {
        File folder = new File(FileUtil.AppPathEst);
        folder.mkdirs();
        File pdf = new File(folder, "Смета 1.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A few PDF header bytes keep the file from being empty.
            out.write("%PDF-1.4".getBytes());
        }
        // The calculators' menus open it on their saved files.
        Plinth calc = Robolectric.setupActivity(Plinth.class);
        shadowOf(calc).clickMenuItem(R.id.files);
        // Calc.next builds the activity that the calculator has just started, which is the file
        // manager here.
        FileManager a = Calc.next(calc);
        tap(a, folder.getName());
        // The title shows the path of the folder now being listed.
        assertEquals(folder.getPath(), ((TextView) a.findViewById(R.id.titleManager)).getText().toString());

        tap(a, pdf.getName());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Only the authority is compared, because the rest of the URI depends on the file.
        assertEquals(Uri.parse("content://ru.obvador.foreman.provider"), Uri.parse("content://" + view.getData().getAuthority()));

        a.onBackPressed();
        // Back leaves the opened folder and lists FileUtil.AppPath again.
        assertEquals(new File(FileUtil.AppPath).getPath(), ((TextView) a.findViewById(R.id.titleManager)).getText().toString());
    }
}
