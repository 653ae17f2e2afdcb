/*
 * Writes a note's text to an A4 PDF under the app folder on shared storage, either in the general
 * notes folder or, when id_object is non-zero, in that object's notes folder. All of the work
 * starts in the constructor: it checks storage state and permission, builds the path, creates
 * missing folders, and then either asks before overwriting an existing file or starts Write
 * directly. Write renders the text with the configured font and the Header page event, then
 * reports the outcome by toast and opens the file on success.
 */
package ru.obvador.foreman.objects.export;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.pdf_util.Header;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;

public class NotesPdf {

    private Context ctx;
    private AlertDialog alert;
    private File sdFile;
    private String text;

    /**
     * If storage is unavailable or permission is missing, the constructor returns silently and
     * schedules nothing.
     */
    public NotesPdf(Context ctx, String name, String text, long id_object) {

        this.ctx = ctx;
        this.text = text;

        if (!StorageUtil.State(ctx)) return;
        if (!new Permission().Storage(ctx)) return;

        String path = ctx.getString(R.string.notes);

        // An id of 0 means the note belongs to no object; otherwise the path becomes
        // objects/<object name>/notes.
        if (id_object != 0) {
            String name_object = new DBObjects(ctx).selectObject(id_object).getName();
            String folder = ctx.getString(R.string.notes);
            path = ctx.getString(R.string.objects)
                    + "/" + name_object + "/" + folder;
        }

        File sdPath = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/" + path + "/");

        // The name is used as given plus ".pdf"; forbidden characters surface later as result 3.
        sdFile = new File(sdPath, name + ".pdf");

        if (!sdFile.getParentFile().exists()) sdFile.getParentFile().mkdirs();

        if (sdFile.exists())
            Dialog();
        else new Write().execute();
    }

    /**
     * Asks before overwriting; yes starts Write and no just closes. alert is assigned before show,
     * so both listeners can reach it.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getString(R.string.file_overwrite));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.dismiss();
                new Write().execute();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.cancel();
            }
        });

        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
    }

    class Write extends AsyncTask<Void, Void, Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Storage and permission are checked again because Write may start later, from the
            // overwrite dialog.
            if (!StorageUtil.State(ctx)) cancel(true);
            if (!new Permission().Storage(ctx)) cancel(true);
            // show progress dialog
            pd.setMessage(ctx.getString(R.string.wait));
            // A cancelled task skips doInBackground and onPostExecute, so the progress dialog is
            // never shown in that case.
            if (!isCancelled())
                pd.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                Document document = new Document(PageSize.A4);
                // Opening the stream here is what raises FileNotFoundException for an unusable
                // path or name.
                PdfWriter docWriter = PdfWriter.getInstance(document, new FileOutputStream(sdFile));
                docWriter.setPageEvent(new Header());
                document.open();

                // Loads the font named in PrefsUtil.Font() from assets, with IDENTITY_H encoding,
                // embedded, at size 10.
                Font font = FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf", BaseFont.IDENTITY_H, true, 10);

                Paragraph paragraph = new Paragraph();
                paragraph.add(new Chunk(text, font));
                document.add(paragraph);
                document.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

                // Any of these characters in the file name maps to result 3 (error_symbol); other
                // open failures give 1.
                if (sdFile.getName().contains("\"")) return 3;
                if (sdFile.getName().contains("<")) return 3;
                if (sdFile.getName().contains(">")) return 3;
                if (sdFile.getName().contains(":")) return 3;
                if (sdFile.getName().contains("/")) return 3;
                if (sdFile.getName().contains("\\")) return 3;
                if (sdFile.getName().contains("|")) return 3;
                if (sdFile.getName().contains("?")) return 3;
                if (sdFile.getName().contains("*")) return 3;

                return 1;
            } catch (DocumentException e) {
                e.printStackTrace();
                // A PDF library failure maps to result 2 (error_write_file).
                return 2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try{
                if (pd.isShowing()) pd.dismiss();
            }catch (Exception e){e.printStackTrace();}

            // Codes 0 to 3 each map to one toast; only 0 also opens the file.
            if (result == 0) {
                Toast.makeText(ctx, ctx.getString(R.string.saved_file_sd) + sdFile, Toast.LENGTH_LONG).show();
                FileUtil.openFile(ctx, sdFile);
            }
            if (result == 1) {
                Toast.makeText(ctx, R.string.error_save_sd, Toast.LENGTH_LONG).show();
            }
            if (result == 2) {
                Toast.makeText(ctx, R.string.error_write_file, Toast.LENGTH_LONG).show();
            }
            if (result == 3) {
                Toast.makeText(ctx, ctx.getString(R.string.error_symbol), Toast.LENGTH_LONG).show();
            }
        }
    }

}
