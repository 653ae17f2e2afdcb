package ru.obvador.foreman_free.other;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import ru.obvador.foreman_free.R;

/**
 * Reports whether external storage is mounted and shows a toast when it is not.
 */
public class StorageState {
//Проверка состояния внешнего накопителя устройства (доступно для записи или нет, если нет, то выдаём сообщение)
	public boolean State(Context ctx){
        boolean mExternalStorageAvailable;
           String state = Environment.getExternalStorageState();
           // Only MEDIA_MOUNTED counts as available; read-only or any other state returns false.
           if (!state.equals(Environment.MEDIA_MOUNTED)) {
        	   Toast.makeText(ctx, R.string.toast_storage_not_available, Toast.LENGTH_LONG).show();
        	   mExternalStorageAvailable = false;
           }
           else mExternalStorageAvailable = true;
		return mExternalStorageAvailable;
	}



}
