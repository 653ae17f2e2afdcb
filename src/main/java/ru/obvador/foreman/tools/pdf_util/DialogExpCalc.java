/*
 * Asks for a file name and export mode, then either sends the text given in the arguments as plain
 * text, or writes it into a one-page-flow A4 PDF and opens or shares that file. The arguments
 * object_id, filename, txt and path are read in onCreateView. The OK click chooses the path. The
 * PDF work runs in an AsyncTask that builds the folder, writes the document with Header as the
 * page event, and reports a result code. The fields hold state shared by the dialog and that task,
 * including the folder that the task rewrites.
 */
package ru.obvador.foreman.tools.pdf_util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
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
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.StorageUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogExpCalc extends DialogFragment implements View.OnClickListener {

    EditText et;
    RadioButton pdf, txt, send;
    TextInputLayout name_hint;
    Context ctx;
    String filename;
    String text;
    String folder;
    File sdFile;
    long object_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ctx is the hosting activity, and the background task keeps using it for strings, storage
        // checks and toasts after the dialog is dismissed.
        ctx = getActivity();
        // Zero means the calculation belongs to no object, and the task then skips the object
        // folder prefix.
        object_id = requireArguments().getLong("object_id");
        filename = requireArguments().getString("filename", "");
        text = requireArguments().getString("txt", "");
        folder = requireArguments().getString("path", "");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_export_note, container, false);

        pdf = v.findViewById(R.id.pdf);
        txt = v.findViewById(R.id.txt);
        // Plain-text export is hidden until "send" is chosen, so saving always produces a PDF.
        txt.setVisibility(View.GONE);
        RadioGroup group = v.findViewById(R.id.var);
        RadioButton save = v.findViewById(R.id.save);
        send = v.findViewById(R.id.send);
        Button ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        pdf.setButtonDrawable(R.drawable.ic_pdf);
        txt.setButtonDrawable(R.drawable.ic_txt);

        name_hint = v.findViewById(R.id.name_hint);
        et = v.findViewById(R.id.ET);
        et.setText(filename);

        // Going back to "save" hides the text option and checks pdf, so a previously chosen txt
        // cannot stay selected while hidden.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            switch (checkedId) {
                case R.id.save:
                    txt.setVisibility(View.GONE);
                    pdf.setChecked(true);
                    break;
                case R.id.send:
                    txt.setVisibility(View.VISIBLE);
                    break;
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        // When Ftr.et reports a problem with the name field, a toast is shown, nothing is exported
        // and the dialog stays open.
        if (Ftr.et(et)){
            ViewUtils.toastLong(requireActivity(),R.string.error_no_value);
            return;
        }
        if (v.getId() == R.id.ok) {
            // txt can only be checked after "send" has made it visible. That branch shares the raw
            // text without creating a file.
            if (txt.isChecked()) {
                FileUtil.sendText(ctx,text,folder);
            } else {
                new Write().execute();
            }
            // The dialog closes at once, while the Write task keeps running on its own and reports
            // through ctx.
            dismiss();
        }
    }

    /**
     * Writes the PDF off the main thread. The result code is 0 when the file was written, 1 for a
     * write error, and 2 when the name contains characters FileUtil.check_symbol rejects.
     */
    class Write extends AsyncTask<Void,Void,Integer> {

        final ProgressDialog pd = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failed storage or permission check cancels the task before the work starts. The
            // progress dialog is then never shown.
            if (!StorageUtil.State(ctx)) this.cancel(true);
            if (!new Permission().Storage(ctx)) this.cancel(true);
            pd.setMessage(ctx.getString(R.string.wait));
            if (!isCancelled()) {
                pd.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String name = et.getText().toString();
            // Rewrites the shared folder field into the full relative path. For example, path
            // "Walls" with object "House" becomes "Объекты/House/" + the calculation string +
            // "/Walls". This string is the PDF heading and is also passed to sendFile.
            folder = ctx.getString(R.string.calculation) + "/" + folder;
            if (object_id != 0){
                DBObjects dbObjects = new DBObjects(ctx);
                folder = "Объекты/"+dbObjects.selectObject(object_id).getName()+"/" + folder;
            }
            File folders = new File(FileUtil.Storage() + "/" +
                    ctx.getString(R.string.app_path) + "/" + folder + "/");
            // The .pdf extension is always appended, so the user types the name without it.
            sdFile = new File(folders, name + ".pdf");

            // Missing folders are created first, so FileOutputStream does not fail just because
            // the directory does not exist. The mkdirs result is ignored, and a later failure
            // surfaces as FileNotFoundException.
            if (!sdFile.getParentFile().exists()) {
                boolean ignored = sdFile.getParentFile().mkdirs();
            }
            try {
                Document document = new Document(PageSize.A4);
                // The Header page event must be set before document.open(), so that its
                // onOpenDocument runs and creates the page-total template.
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(sdFile));
                writer.setPageEvent(new Header());
                document.open();

                // The font file named by PrefsUtil.Font() is loaded from assets with IDENTITY_H
                // encoding and embedding, at size 10. This lets Cyrillic text render.
                Font font = FontFactory.getFont("assets/" + PrefsUtil.Font() + ".ttf",
                        BaseFont.IDENTITY_H, true, 10);
                Paragraph p = new Paragraph();
                p.add(new Chunk(folder, font));
                p.add(new Chunk("\n\n", font));
                p.add(new Chunk(text, font));

                document.add(p);
                document.close();
            } catch (FileNotFoundException e) {
                new MyCrash().setCrash(e);
                if (FileUtil.check_symbol(name)) return 2;
                return 1;
                //если кривое имя файла
            }catch (DocumentException documentException) {
                new MyCrash().setCrash(documentException);
                return 1;
                //если ошибка записи в файл
            }
            return 0;
            //если записали удачно вернём ок
        }

        @Override
        protected void onPostExecute(Integer r) {
            super.onPostExecute(r);
            if (r == 0) {
                ViewUtils.toastLong(ctx, ctx.getString(R.string.saved_file_sd) + sdFile);
                // The file is shared when "send" was chosen and opened in a viewer otherwise.
                if (send.isChecked()) FileUtil.sendFile(ctx, sdFile, folder); else FileUtil.openFile(ctx, sdFile);
            }
            if (r == 1) ViewUtils.toastLong(ctx, R.string.error_write_file);
            if (r == 2) ViewUtils.toastLong(ctx, ctx.getString(R.string.error_symbol));
            // The progress dialog is dismissed inside try, because the window may already be gone
            // by the time the task finishes.
            try {
                if(pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
