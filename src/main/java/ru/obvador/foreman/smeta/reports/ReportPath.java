/*
 * Rebuilds the folder path for one report's photos from the database. The report's stored date is
 * formatted as yyyyMMdd_HHmmss and appended as report_<stamp> under the object's name inside
 * FileUtil.AppPathEst. Each call opens and closes its own DBSmeta.
 */
package ru.obvador.foreman.smeta.reports;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.tools.utils.FileUtil;

public class ReportPath {

    public File Fl(Context ctx, long object_id, long photo_id){
        DBSmeta mDBConnector = new DBSmeta(ctx);
        SimpleDateFormat timestampformat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault());
        // photo_id is looked up as a report row, and its date supplies the folder stamp.
        MDReport md = mDBConnector.selectReport(photo_id);
        String timestamp = timestampformat.format(new Date(md.getDate()));
        File sdPath = new File(FileUtil.AppPathEst + "/" + mDBConnector.selectName(object_id).getName() + "/report_" + timestamp);
        mDBConnector.close();

        return sdPath;
    }
}
