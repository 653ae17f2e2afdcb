/*
 * Screen for one report of an object: it shows the report's photos in a four-column grid, edits a
 * note, takes photos returned by the camera or a picker, and saves the report row when the user
 * leaves. onCreate picks the category from the job's completion percentage, or from the stored row
 * for an existing report. It then derives sdPath from the object name and the report timestamp.
 * Photos are written into, listed from, deleted from and sent from that folder. updateList rereads
 * the folder into filesArray, which the grid and the click listener both index.
 */
package ru.obvador.foreman.smeta.reports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.tools.DialogDemo;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpacesItemDecoration;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Reports extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell results apart, together with NOTE.
	 */
	private final int CAMERA_RESULT = 3, PICK_PHOTO = 4;
	private static final int NOTE = 2;
	private static final String tab_MAT = "Materials";
	/**
	 * Table name passed to percent_done when the category is chosen.
	 */
	private static final String tab_JOB = "Smeta";
	DBSmeta mDBConnector;
	TextView text;
	AlertDialog dialog;
	private String pictureImagePath = "";
	/**
	 * Index into report_cat: 0, 1 or 2 from the completion percentage, or the stored value for an
	 * existing report.
	 */
	int Cat;
	/**
	 * Folder report_<timeStamp> under the object's name; every file step on this screen goes
	 * through it.
	 */
	File sdPath;
	/**
	 * Last snapshot of the folder contents; adapter positions must match it because the click
	 * handlers index it directly.
	 */
	File[] filesArray;
	String[] report_cat;
	Button text_note;
	String note;

	ImageButton photo, image;
	/**
	 * Same pattern as ReportAdapter, so folder names line up; onBackPressed parses it back into a
	 * date.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
	Date reportDate = new Date();
	String timeStamp;

	FloatingActionButton Add;

	private RecyclerView recyclerView;
	DataAdapter mAdapter;

	/**
	 * name_id identifies the object; id is the report row, where 0 means a new report.
	 */
	long name_id, id;
	AlertDialog alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_act);
		text = findViewById(R.id.Text);
		report_cat = getResources().getStringArray(R.array.report_cat);
		text_note = findViewById(R.id.text_note);
		Add = findViewById(R.id.add_photo);

		recyclerView = findViewById(R.id.card_recycler_view);
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new SpacesItemDecoration(8));
		Add.attachToRecyclerView(recyclerView);
		mDBConnector = new DBSmeta(this);
		name_id = getIntent().getLongExtra("name_id", 0);
		id = getIntent().getLongExtra("id", 0);
		// A value of 0 gives category 0, a value strictly between 0 and 100 gives 1, and exactly
		// 100 gives 2; any other value leaves Cat at 0 and the title unset.
		if (mDBConnector.percent_done(tab_JOB, name_id) == 0) {
			text.setText(String.format("%s %s", report_cat[0], getString(R.string.report).toUpperCase()));
			Cat = 0;

		} else if ((mDBConnector.percent_done(tab_JOB, name_id) != 0) &
				(mDBConnector.percent_done(tab_JOB, name_id) != 100)) {
			text.setText(String.format("%s %s", report_cat[1], getString(R.string.report).toUpperCase()));
			Cat = 1;
		} else if (mDBConnector.percent_done(tab_JOB, name_id) == 100) {
			text.setText(String.format("%s %s", report_cat[2], getString(R.string.report).toUpperCase()));
			Cat = 2;
		}
		// For a new report being restored, reportDate and note are left for onRestoreInstanceState
		// to refill.
		if (id == 0) {
			if (savedInstanceState == null) {
				reportDate = new Date(System.currentTimeMillis());
				note = "";
			}
		} else {
			// The stored category replaces the one picked above, while the title keeps the
			// percentage label.
			Cat = mDBConnector.selectReport(id).getItems();
			note = mDBConnector.selectReport(id).getNote();
			text_note.setText(ViewUtils.marquee(note));
			reportDate.setTime(mDBConnector.selectReport(id).getDate());
		}

		final View view = LayoutInflater.from(Reports.this).inflate(R.layout.dialog_report_choose, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		dialog = builder.create();
		photo = view.findViewById(R.id.photo);
		image = view.findViewById(R.id.image);
		photo.setOnClickListener(this);
		image.setOnClickListener(this);
		// For an existing report the stamp comes from the stored date, so reopening it finds the
		// same folder.
		timeStamp = sdf.format(reportDate);

		String name = mDBConnector.selectName(name_id).getName();
		sdPath = new File(FileUtil.AppPathEst + "/" + name + "/report_" + timeStamp);
		// The folder does not exist until the first photo is saved, so listFiles can be null here.
		if (sdPath.listFiles() == null)
			filesArray = new File[0];
		else
			filesArray = sdPath.listFiles();

		mAdapter = new DataAdapter(this, filesArray);
		recyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState runs before onResume, so this refresh lists the corrected folder
		// after a restore and also picks up changes made while the screen was away.
		updateList();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// The add button and both dialog buttons open the same DialogDemo fragment.
			case R.id.add_photo: {
				DialogDemo newFragment = new DialogDemo();
				newFragment.show(getSupportFragmentManager(), "DialogDemo");
				break;
			}

			case R.id.text_note:
				// PlastersNotes receives the current note and is expected to return the edited one
				// under the NOTE code.
				startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
				break;

			case R.id.photo: {
				DialogDemo newFragment = new DialogDemo();
				newFragment.show(getSupportFragmentManager(), "DialogDemo");
				break;
			}
			case R.id.image: {
				DialogDemo newFragment = new DialogDemo();
				newFragment.show(getSupportFragmentManager(), "DialogDemo");
				break;
			}

		}
	}

	/**
	 * создание изображения и вызов камеры
	 */

	private void openBackCamera() {
		String timeStamp_ = sdf.format(new Date());
		// Each shot is named by the current second inside the report folder, whose parent
		// directories are created first.
		pictureImagePath = sdPath.getAbsolutePath() + "/" + timeStamp_ + ".jpg";
		File file = new File(pictureImagePath);
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		Uri outputFileUri = Uri.fromFile(file);
		// FileProvider needs a provider declared with the authority packageName + ".provider" for
		// this URI to resolve.
		Uri photoURI = FileProvider.getUriForFile(this,
				this.getApplicationContext().getPackageName() + ".provider",
				new File(pictureImagePath));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		// The camera writes the file itself, so on success onActivityResult only has to refresh
		// the list.
		startActivityIfNeeded(intent, CAMERA_RESULT);
	}

	private File createImageFile() throws IOException {
		File file = new File(FileUtil.AppPathEst);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		String imageFileName = timeStamp + "_";
		pictureImagePath = file + imageFileName;
		// createTempFile adds generated characters between the prefix and ".jpg" in the AppPathEst
		// directory.
		return File.createTempFile(imageFileName, ".jpg", file);
	}

	/**
	 * сохранение выбранного изображения в папку отчёта
	 */

	private void getPhoto(Uri uri) {
		// The picked image is decoded, recompressed as JPEG at quality 90, and written to
		// sdPath/<current second>.jpg.
		String timeStamp_ = sdf.format(new Date());
		pictureImagePath = sdPath.getAbsolutePath() + "/" + timeStamp_ + ".jpg";
		File file = new File(pictureImagePath);
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();

		try {
			Bitmap bitmap = null;
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			file.createNewFile();
			//write the bytes in file
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();
			updateList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
		File file = new File(pictureImagePath);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelled requests change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {

				updateList();
			}
			if (requestCode == PICK_PHOTO) {
				// The picker may return no intent, in which case there is no image to copy.
				if (data == null)
					return;
				getPhoto(data.getData());
			}

			if (requestCode == NOTE) {
				// The returned note replaces the current one and is shown scrolling on the note
				// button.
				note = data.getStringExtra("note");
				text_note.setText(ViewUtils.marquee(note));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calc: {
				new CalcVar(this);
				break;
			}

			case R.id.send: {
				// The title uses the same category and report label as the screen header, and is
				// sent along with the note and the folder's files.
				String estName = String.format("%s %s", report_cat[Cat], getString(R.string.report).toUpperCase());
				FileUtil.sendFileList(this, note, sdPath, estName);
				break;
			}
		}
		return false;
	}

	public void DelDialog(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_record);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int arg1) {
						// After the file is deleted the grid is refreshed, and the folder itself
						// is removed once it holds no files.
						file.delete();
						updateList();
						if (sdPath.listFiles().length == 0) {
							sdPath.delete();
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int arg1) {
					}
				});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Parsing timeStamp drops the milliseconds, so the stored date matches the folder stamp: a
		// time ending .532 seconds is saved as .000.
		Date date = new Date();
		try {
			date = sdf.parse(timeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (id == 0) {
			// A new report is inserted only when it has a non-empty note or at least one photo
			// from the last refresh.
			if (!((!note.equals("")) | (filesArray.length > 0)))
				return;

			mDBConnector.insertReport(new MDReport(-1, date.getTime(), Cat, note, name_id));
		} else
			mDBConnector.updateReport(new MDReport(id, date.getTime(), Cat, note, name_id));
	}

/**
 * Rereads sdPath and sets a new DataAdapter over the fresh array, so grid positions stay in step
 * with filesArray.
 */
public void updateList(){
	if (sdPath.listFiles() == null)
		filesArray = new File[0];
	else
		filesArray = sdPath.listFiles();

	recyclerView.setAdapter(new DataAdapter(this, filesArray));
	mAdapter.notifyDataSetChanged();
}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("d", reportDate.getTime());
		outState.putLong("name_id", name_id);
		outState.putLong("id", id);
		outState.putInt("Cat", Cat);
		outState.putString("timeStamp", timeStamp);
		outState.putString("note", note);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		reportDate.setTime(savedInstanceState.getLong("d"));
		name_id = savedInstanceState.getLong("name_id");
		id = savedInstanceState.getLong("id");
		Cat = savedInstanceState.getInt("Cat");
		timeStamp = savedInstanceState.getString("timeStamp");
		note = savedInstanceState.getString("note");
		text_note.setText(ViewUtils.marquee(note));

		// When a new report is restored, onCreate built sdPath from the current time; this moves
		// it back to the folder for the saved date while keeping the object-name parent.
		timeStamp = sdf.format(reportDate);
		sdPath = new File(sdPath.getParentFile(), "report_" + timeStamp);
	}

	/**
	 * Grid adapter that loads each file with Picasso as a 150 by 150 thumbnail.
	 */
	class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

		File[] files;
		Context context;

		DataAdapter(Context context, File[] files) {
			this.context = context;
			this.files = files;
		}

		@Override
		public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.row_layout, viewGroup, false);

			// One listener class handles both taps and long presses on a cell.
			itemLayoutView.setOnClickListener(new MyOnClickListener());
			itemLayoutView.setOnLongClickListener(new MyOnClickListener());

			return new ViewHolder(itemLayoutView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			Picasso.get()
					.load(files[position])
					.resize(150, 150).into(holder.img_android);
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private final ImageView img_android;

			ViewHolder(View v) {
				super(v);
				img_android = v.findViewById(R.id.img_android);
			}
		}

		@Override
		public int getItemCount() {
			// A null array counts as empty.
			return (null != files ? files.length : 0);
		}
	}

	/**
	 * A tap opens the file, and a long press asks before deleting it; both read filesArray at the
	 * tapped adapter position.
	 */
	private class MyOnClickListener implements View.OnClickListener, View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			// The position comes from the adapter position of the tapped view in filesArray.
			final int selectedItemPosition = recyclerView.getChildAdapterPosition(v);

			FileUtil.openFile(Reports.this, filesArray[selectedItemPosition]);
		}

		@Override
		public boolean onLongClick(View v) {

			final int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
			DelDialog(filesArray[selectedItemPosition]);
			// Returning false leaves the long press unconsumed.
			return false;
		}

	}
}
