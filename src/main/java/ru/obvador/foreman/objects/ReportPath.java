/*
 * Builds a report's File path from DBObjects lookups, opening and closing its own connection. The
 * path is AppPathObj, then the object's name, then "Сметы", then "Смета №" plus the record's
 * number (for example num 3 gives "Смета №3"), and finally "report_" plus the report time
 * formatted as yyyyMMdd_HHmmss.
 */
package ru.obvador.foreman.objects;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.FileUtil;

class ReportPath {

    File Fl(Context context, long obj_id, long main_id, long rep_id){
        File file;
        DBObjects mDBConnector = new DBObjects(context);
        long date = mDBConnector.selectReport(rep_id).getDate();
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        String name_report = d.format(new Date(date));
        String obj_name = mDBConnector.selectObject(obj_id).getName();
        int num = mDBConnector.selectMain(main_id).getNum();

        file  = new File(FileUtil.AppPathObj + "/" + obj_name + "/" +
                "Сметы" + "/" + "Смета №" + num + "/" + "report_" + name_report);
        mDBConnector.close();
        return file;
    }
}
