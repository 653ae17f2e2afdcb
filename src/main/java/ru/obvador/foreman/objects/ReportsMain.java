/*
 * Shows and edits one work report for an estimate: a grid of photos kept in a per-report folder,
 * plus a text note and a category. onCreate picks the category from the estimate's completion
 * percent or loads a saved report, then derives the folder from the object name, estimate number
 * and report time. Camera shots and gallery picks are written into that folder, and updateList
 * re-reads it into the grid after every change. Leaving with Back inserts or updates the report
 * row, and the saved-state methods carry the same fields across recreation.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDReportMain;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpacesItemDecoration;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ReportsMain extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the camera, note editor and gallery; onActivityResult tells the three
     * results apart by them.
     */
    private final int CAMERA_RESULT = 3;
    private static final int NOTE = 2;
    private final int PICK_PHOTO = 4;
    private String pictureImagePath = "";
    private RecyclerView recyclerView;
    DataAdapter mAdapter;
    /**
     * One formatter serves folder names, photo file names and parsing the folder time back in
     * onBackPressed: four-digit year, month, day, an underscore, then hours, minutes and seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    Date reportDate = new Date();
    Button text_note;
    String note;
    TextView text;
    DBObjects mDBConnector;
    /**
     * object_id and main_id come from the intent; id is the report row, where 0 means a report not
     * yet stored.
     */
    long object_id, main_id, id;
    String timeStamp;
    String[] report_cat;
    JSONArray jsonArray;
    /**
     * Table names; tab_JOB is passed to percent_done to measure how far the estimate's work has
     * got.
     */
    static final String tab_JOB = "Smeta", tab_MAT = "Materials";
    ImageButton image, photo;
    AlertDialog dialog;
    /**
     * Listing of sdPath; its order matches adapter positions, so tapped cells index into it.
     */
    File[] filesArray;
    File sdPath;
    /**
     * Index into report_cat, from 0 to 2, used for the heading and the title of the sent report.
     */
    int Cat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_act);
        text = findViewById(R.id.Text);
        report_cat = getResources().getStringArray(R.array.report_cat);
        text_note = findViewById(R.id.text_note);

        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        int spacing = 8;
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));

        mDBConnector = new DBObjects(this);
        Intent i = getIntent();
        object_id = i.getLongExtra("object_id", 0);
        main_id = i.getLongExtra("main_id", 0);
        id = i.getLongExtra("id", 0);

        // Category by completion: 0 percent gives report_cat[0], 100 gives report_cat[2], and any
        // other value, such as 45, gives report_cat[1].
        if (mDBConnector.percent_done(tab_JOB, main_id) == 0) {
            text.setText(String.format("%s %s", report_cat[0], getString(R.string.report).toUpperCase()));
            Cat=0;
        } else if (mDBConnector.percent_done(tab_JOB, main_id) != 0
                & mDBConnector.percent_done(tab_JOB, main_id) != 100) {
            text.setText(String.format("%s %s", report_cat[1], getString(R.string.report).toUpperCase()));
            Cat=1;
        } else if (mDBConnector.percent_done(tab_JOB, main_id) == 100) {
            text.setText(String.format("%s %s", report_cat[2], getString(R.string.report).toUpperCase()));
            Cat = 2;
        }
            // A new report starts at the current time with an empty note; a stored report takes
            // its category, note and time from its row, overriding the percent-based category.
            if (id == 0L) {
                // When recreated, these fields are left for onRestoreInstanceState to fill.
                if (savedInstanceState == null) {
                    reportDate = new Date(System.currentTimeMillis());
                    note = "";
                }
            } else {
                Cat = mDBConnector.selectReport(id).getItems();
                note = mDBConnector.selectReport(id).getNote();
                text_note.setText(ViewUtils.marquee(note));

                MDReportMain r = mDBConnector.selectReport(id);
                reportDate.setTime(r.getDate());
            }

        // Инфлейт текущего макета
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report_choose, null);
        // Билдер для формирования диалога
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Подключаем к билдеру наш измененный layout
        builder.setView(view);
        dialog = builder.create();
        photo = view.findViewById(R.id.photo);
        image = view.findViewById(R.id.image);
        photo.setOnClickListener(this);
        image.setOnClickListener(this);
        // The report time fixes the folder name, so a stored report reopens the same folder its
        // photos were saved to.
        timeStamp = sdf.format(reportDate);
        String object_name = mDBConnector.selectObject(object_id).getName();
        int smeta_num = mDBConnector.selectMain(main_id).getNum();
        sdPath = new File(FileUtil.AppPathObj + "/" + object_name + "/Сметы/Смета №" + smeta_num + "/report_" + timeStamp);
        // listFiles gives null when the folder does not exist yet, so an empty array stands in and
        // the grid starts empty.
        filesArray = sdPath.listFiles() == null ? new File[0] : sdPath.listFiles();
        mAdapter = new DataAdapter(this, filesArray);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The chooser dialog is closed after either choice, once the request has been
            // launched.
            case R.id.photo:
                openBackCamera();
                dialog.cancel();
                break;
            case R.id.image:
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    // The gallery picker returns its image Uri through onActivityResult under
                    // PICK_PHOTO.
                    startActivityIfNeeded(photoPickerIntent, PICK_PHOTO);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(this, "Обновите сервисы Google Play!",
                            Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
                break;
            case R.id.text_note:
                // The current note is passed to the editor, and the edited text comes back under
                // NOTE.
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                break;
            case R.id.add_photo:
                DialogDemo dialog = new DialogDemo();
                dialog.show(getSupportFragmentManager(), "DialogDemo");
                break;
        }
    }

    private void openBackCamera() {
        // Photos are named by the second they were taken, so two shots within one second share a
        // name and the second replaces the first.
        String ts = sdf.format(new Date());
        pictureImagePath = sdPath.getAbsolutePath() + "/" + ts + ".jpg";
        File file = new File(pictureImagePath);
        // The report folder may not exist yet for a new report; the camera app needs it in place
        // before writing.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri outputFileUri = Uri.fromFile(file);

        // The camera app gets a content URI through the FileProvider
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(pictureImagePath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes straight into the file, so on return only the grid needs refreshing.
        startActivityIfNeeded(cameraIntent, CAMERA_RESULT);
    }

    /**
     * Creates an empty, uniquely named jpg in the application's object root, named from the
     * current time plus a random part.
     */
    private File createImageFile() throws IOException {
        File sdcard = new File(FileUtil.AppPathObj);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String dateNow = formatter.format(new Date());
        String encode = dateNow + "_";
        pictureImagePath = sdcard + encode;
        return File.createTempFile(encode, ".jpg", sdcard);
    }

    /**
     * Copies a picked image into the report folder: the Uri is decoded to a bitmap and re-encoded
     * as JPEG at quality 90.
     */
    private void getPhoto(Uri selPhotoUri) {
        String ts = sdf.format(new Date());
        pictureImagePath = sdPath.getAbsolutePath() + "/" + ts + ".jpg";
        File file = new File(pictureImagePath);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selPhotoUri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // createNewFile returns false if a photo of the same second exists; the stream below
            // then overwrites it.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes.toByteArray());
            fos.close();
            updateList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database connection opened in onCreate is released here.
        mDBConnector.close();
        new File(pictureImagePath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {
                    case CAMERA_RESULT:
                        updateList();
                        break;
                    case PICK_PHOTO:
                        // A pick without data has no Uri to copy.
                        if (null == data) return;
                        getPhoto(data.getData());
                        break;
                    case NOTE:
                        note = data.getStringExtra("note");
                        text_note.setText(ViewUtils.marquee(note));
                        break;
                }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.send:
                // The title is rebuilt from Cat, so a stored report is sent with its saved
                // category.
                String text = String.format("%s %s", report_cat[Cat], getString(R.string.report).toUpperCase());
                FileUtil.sendFileList(this, note, sdPath, text);
                break;
        }
        // Returning false lets the superclass still see the selection.
        return false;
    }

    public void DelDialog(File file) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.delete_record);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                (arg0, arg1) -> {
                    file.delete();
                    updateList();
                    // An emptied folder is removed so a report without photos leaves no folder
                    // behind.
                    if (sdPath.listFiles().length == 0) sdPath.delete();
                });
        alertDialogBuilder.setNegativeButton(R.string.no,
                (dialog, which) -> {
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Date folder_date = new Date();
        try {
            // The report time is read back from the folder stamp, rounded to whole seconds; if
            // parsing fails, the current time is kept.
            folder_date = sdf.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A new report is stored only if it has a note or at least one photo in the last listing;
        // an existing report is always updated.
        if (id == 0) {
            if (!note.equals("") | filesArray.length > 0) {
                MDReportMain rep = new MDReportMain(folder_date.getTime(), Cat, note, main_id, object_id);
                mDBConnector.insertReport(rep);
            }
        } else {
            MDReportMain rep = new MDReportMain(id, folder_date.getTime(), Cat, note, main_id, object_id);
            mDBConnector.updateReport(rep);
        }
    }

    /**
     * Builds grid cells from a fixed array of files; a changed listing needs a new adapter.
     */
    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_android;

            ViewHolder(View itemView) {
                super(itemView);
                img_android = itemView.findViewById(R.id.img_android);
            }
        }

        Context context;
        File[] files;

        DataAdapter(Context context, File[] files) {
            this.context = context;
            this.files = files;
        }

        @Override
        public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_layout, parent, false);
            // The listener objects find the cell's position when the event fires, so views reused
            // for other rows still act on the right file.
            view.setOnClickListener(new MyOnClickListener());
            view.setOnLongClickListener(new MyOnClickListener());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {

            // Each file is loaded as a 150 by 150 thumbnail.
            Picasso.get().
                    load(files[position])
                    .resize(150, 150)
                    .into(holder.img_android);
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.length;
        }
    }

    /**
     * A tapped cell's position is its adapter position, which is used to index filesArray.
     */
    private class MyOnClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
            if (selectedItemPosition == RecyclerView.NO_POSITION) return;
            // A tap hands the photo to an external viewer.
            FileUtil.openFile(ReportsMain.this, filesArray[selectedItemPosition]);
        }

        @Override
        public boolean onLongClick(View v) {
            int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
            // Returning false leaves the long press unconsumed.
            if (selectedItemPosition == RecyclerView.NO_POSITION) return false;
            DelDialog(filesArray[selectedItemPosition]);
            return false;
        }
    }

    public void updateList() {
        // Reloads the listing and installs a new adapter, keeping filesArray and the grid in step.
        filesArray = sdPath.listFiles() == null ? new File[0] : sdPath.listFiles();
        RecyclerView.Adapter adapter = new DataAdapter(ReportsMain.this, filesArray);
        recyclerView.setAdapter(adapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putLong("main_id", main_id);
        // The report time is kept as milliseconds and rebuilt into a Date on restore.
        b.putLong("d", reportDate.getTime());
        b.putInt("Cat", Cat);
        b.putString("timeStamp", timeStamp);
        b.putString("note", note);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        main_id = b.getLong("main_id");
        reportDate.setTime(b.getLong("d"));
        Cat = b.getInt("Cat");
        timeStamp = b.getString("timeStamp");
        note = b.getString("note");
        text_note.setText(ViewUtils.marquee(note));
        // onCreate has already built sdPath from a fresh time, so the stamp is recomputed from the
        // saved time and the folder name is swapped under the same parent. For example, a report
        // begun at 10:15:30 still points to its own folder after a rotation at 10:16.
        timeStamp = sdf.format(reportDate);
        sdPath = new File(sdPath.getParentFile(), "report_" + timeStamp);
    }
}
