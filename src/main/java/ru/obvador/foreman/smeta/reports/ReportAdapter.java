/*
 * Fills a BaseAdapter list with one row per stored report, showing its category label, a scrolling
 * note, a photo count and the formatted date. The photo count comes from listing the report's
 * folder, which is built from the object's name and the report date formatted as yyyyMMdd_HHmmss
 * under FileUtil.AppPathEst. Reports and ReportPath build the same folder layout. The constructor
 * opens a DBSmeta connection that only onDestroy closes, so the owner must call onDestroy when the
 * list goes away.
 */
package ru.obvador.foreman.smeta.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ReportAdapter extends BaseAdapter {
    ArrayList<MDReport> arrayMyData;
    LayoutInflater mLayoutInflater;
    DBSmeta mDBConnector;
    /**
     * Id of the object whose name forms the parent folder; every row uses the same one.
     */
    long name_id;
    Context ctx;

    public ReportAdapter(Context context, ArrayList<MDReport> rt, long name) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(rt);
        mDBConnector = new DBSmeta(context);
        ctx = context;
        name_id = name;
    }

    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * Only swaps the list reference, so the caller must still call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setArrayMyData(ArrayList<MDReport> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the MDReport, so callers read row data through
        // getItemId or their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        MDReport md = arrayMyData.get(i);
        // A null entry in the list yields id 0.
        return (md != null) ? md.getID() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        MDReport md = arrayMyData.get(i);
        // This pattern must match the one Reports uses when it names folders, or the photo count
        // finds no folder: eight date digits, an underscore, then six time digits.
        SimpleDateFormat timestampformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.smeta_report_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.Item = view.findViewById(R.id.item);
            viewHolder.Note = view.findViewById(R.id.note);

            viewHolder.Date = view.findViewById(R.id.date);
            viewHolder.Photo = view.findViewById(R.id.photo);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        String timeStamp = timestampformat.format(md.getDate());
        // Each bound row does one name lookup in the database and builds the path
        // AppPathEst/<object name>/report_<stamp>.
        File file = new File(FileUtil.AppPathEst + "/" + mDBConnector.selectName(name_id).getName() + "/report_" + timeStamp);
        File[] list;
        // listFiles returns null when the folder does not exist, so a report with no photos yet
        // counts as zero files.
        if(file.listFiles() == null)
            list = new File[0];
        else
            list = file.listFiles();

        // The stored item value indexes the report_cat array, so it must lie within that array's
        // bounds.
        viewHolder.Item.setText(ctx.getResources().getStringArray(R.array.report_cat)[md.getItems()]);
        viewHolder.Note.setText(md.getNote().isEmpty()?"":ViewUtils.marquee(md.getNote()));
        // For example, three files show "3" followed by the images string, and an empty folder
        // leaves the text blank.
        viewHolder.Photo.setText(list.length == 0?"":String.format("%s %s", list.length, ctx.getString(R.string.images)));
        viewHolder.Date.setText(PrefsUtil.sdf_date_min().format(md.getDate()));

        return view;
    }

    static class ViewHolder {

        TextView Item, Date, Note, Photo;
    }
}
