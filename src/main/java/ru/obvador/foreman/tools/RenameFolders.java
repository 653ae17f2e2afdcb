/*
 * Renames two fixed-name folders under the app's storage directory to names taken from string
 * resources, and keeps each renameTo result in a flag; a missing source folder leaves its flag
 * false.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;

public class RenameFolders {
	boolean success, success1;

	public RenameFolders(Context ctx) {
		File dir = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/Сметы");
		File dir2 = new File(dir.getParent(), ctx.getString(R.string.smeta_work));
		success = dir.renameTo(dir2);
		File dir1 = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/Материалы");
		File dir3 = new File(dir1.getParent(), ctx.getString(R.string.smeta_mat));
		success1 = dir1.renameTo(dir3);
	}
}
