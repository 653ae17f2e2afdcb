/*
 * Lets the user pick a gallery image, converts it to PNG bytes, and saves it as the stamp in
 * `DBSmeta`, showing the stored stamp or a placeholder. It follows the same flow as the logo
 * picker: pick in `onCreate`, receive request code 4 in `onActivityResult`, then check size and
 * store in `getPhoto`. This class also owns `size_photo`, which both pickers use to enforce the
 * 500000-byte source limit.
 */
package ru.obvador.foreman.tools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.melnykov.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;

public class ChooseStamp extends AppCompatActivity {

	DBSmeta mDB;
	ProgressBar progress;
	ImageView image;
    FloatingActionButton add;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_act);

		image = findViewById(R.id.imageView);
        progress = findViewById(R.id.process);
        add = findViewById(R.id.add);
        image.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.no_image));
		
		mDB = new DBSmeta(this);
		
		getPrefs();
		
		// A null saved state means first creation, so restoring after rotation does not reopen the
		// picker.
		if (savedInstanceState == null) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityIfNeeded(intent, 4);
			} catch (ActivityNotFoundException e) {
			    ViewUtils.toastLong(this,getString(R.string.common_google_play_services_wear_update_text));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
			if (requestCode == 4) {
				if (data == null) {
					return;
				}
				Uri s = data.getData();
				getPhoto(s);
			}
	}
	
	public void Add(View v) {
		// Storing an empty array clears the stamp; `getPrefs` treats length 0 as absent.
		mDB.setStamp(new byte[0]);
		getPrefs();
	}
	
	private void getPhoto(Uri uri) {
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is compressed before the size check, so an oversized file is still
			// decoded and encoded before it is rejected.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			
			long length = size_photo(getContentResolver(), uri);
			
			// For example, a 500000-byte file is accepted and a 500001-byte file is refused.
			// `size_photo` can return -1 (or 0 when the path is unreadable), and those values
			// always pass.
			if (length > 500000) {
			    ViewUtils.toastLong(this,"Выберите файл не больше 500 kb!");
			    return;
			}
			Logger.L(Formatter.formatShortFileSize(this, length));
			mDB.setStamp(baos.toByteArray());
			
			ViewUtils.toastLong(this, getString(R.string.ok));
			
			getPrefs();
		} catch (IOException e) {
		    new MyCrash().setCrash(e);
			// A read failure closes the activity after logging it.
			this.finish();
		}
	}
	
	/**
	 * Reads the file path from the MediaStore DATA column and returns that file's length in bytes.
	 * When no path is available, the length reported by the content provider is returned (-1 if unknown).
	 */
	static long size_photo(ContentResolver resolver, Uri uri) {
	 String[] filePath = { MediaStore.Images.Media.DATA };
	 Cursor cursor = resolver.query(uri, filePath, null, null, null);
	 String picturePath = null;
	 // A null cursor or empty result leaves `picturePath` null, which sends control to the
	 // descriptor fallback.
	 if (cursor != null) {
	  if (cursor.moveToFirst()) {
	   int columnIndex = cursor.getColumnIndex(filePath[0]);
	   // `getColumnIndex` returns -1 when the provider has no such column, so that case also falls
	   // through to the descriptor.
	   if (columnIndex >= 0) picturePath = cursor.getString(columnIndex);
	  }
	  cursor.close();
	 }
	 if (picturePath == null) {
	  // Try-with-resources closes the descriptor. `AssetFileDescriptor.getLength` itself returns
	  // -1 when the length is unknown.
	  try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
	   return afd == null ? -1 : afd.getLength();
	  } catch (IOException e) {
	   return -1;
	  }
	 }
	 // `File.length` returns 0 for a path that does not exist or cannot be read, so that case is
	 // reported as 0, not -1.
	 File f = new File(picturePath);
	 return f.length();
	}


	public void getPrefs() {
		// Length 0 is the cleared state set by `Add`.
		if (mDB.getStamp().length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(mDB.getStamp(), 0, mDB.getStamp().length);
			image.setImageBitmap(bitmap);
			
		} else {
			image.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.no_image));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDB.close();
	}
}
