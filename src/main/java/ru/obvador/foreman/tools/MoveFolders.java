/*
 * Moves calculation files from the app folder in storage into its Расчёты subfolder, doing all the
 * work in the constructor. It lists the folder and keeps each entry whose name contains one of the
 * calculation-type strings from resources. Each kept entry is then moved with
 * FileUtil.directoryMove to the same name under Расчёты, and the original is deleted. A
 * NullPointerException or ArrayIndexOutOfBoundsException is passed to MyCrash instead of being
 * thrown.
 */
package ru.obvador.foreman.tools;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;

public class MoveFolders {
List<File> files=new ArrayList<>();
boolean success;

	public MoveFolders(Context ctx) {
		File sourceFolder = new File(FileUtil.Storage() + "/" + ctx.getString(R.string.app_path) + "/");
		try {
            // listFiles returns null when the folder is missing or not a directory, and the
            // resulting NullPointerException ends the work in the catch below.
            for(File file:sourceFolder.listFiles()){
                // The checks are independent, so a name containing two of these strings is added
                // once per match.
                if(file.getName().contains(ctx.getString(R.string.square_room)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.solution)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.concrete)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.foundation)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.brick)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.gyps_roof)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.gyps_wall)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.gyps_part)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.tile)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.wallpaper)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.ceiling)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.laminate)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.linoleum)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.plinth)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.panels)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.dry_floor)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.plank_balk)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.round_timbers)))files.add(file);
                if(file.getName().contains(ctx.getString(R.string.plaster_)))files.add(file);
            }
            for(int i=0;i<files.size();i++){
                FileUtil.directoryMove(files.get(i),new File(FileUtil.Storage()+"/"+ctx.getString(R.string.app_path)+"/"+"Расчёты/"+files.get(i).getName()));
                // success is overwritten on each pass, so it ends holding only the result of the
                // last delete.
                success=files.get(i).delete();
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
			new MyCrash().setCrash(e);
		}	
	}

}
