/*
 * Lets the user import or delete .csv price files from the job or materials price folder, shown in
 * a RecyclerView. The boolean extra "price" picks the folder; updateList scans it into dir, sorts
 * it and binds it to a fresh mListViewDirectoryAdapter that shows each file's size and
 * modification date. A tap opens the import dialog, while a long tap enters multi-select mode
 * through an ActionMode whose delete item opens DelDialog. Selection state lives in isMultiSelect,
 * actionMode and selectedIds; the adapter keeps its own selection list, refreshed through
 * setSelectedIds, and onDestroyActionMode resets all of it.
 */
package ru.obvador.foreman.smeta.price;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.notes.RecyclerItemClickListener;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ChoosePrice1 extends BaseActivity implements ActionMode.Callback {

    Context ctx;
    DBSmeta mDBConnector;
    String path;
    /**
     * Set from the boolean extra "price": true means job prices, false means materials.
     */
    boolean job;
    boolean success;

    /**
     * Folder scanned by updateList; it is set only when the folder check in onCreate succeeds.
     */
    private String currentDirectory;
    RecyclerView recyclerView;
    private mListViewDirectoryAdapter listAdapter;
    /**
     * Files in display order; click positions from the RecyclerView index into it, so it must
     * match the list held by the adapter.
     */
    private ArrayList<File> dir;
    TextView empty;
    private ActionMode actionMode;
    /**
     * Decides whether a tap toggles selection or opens the import dialog.
     */
    private boolean isMultiSelect = false;
    /**
     * Files marked for deletion; each change is pushed to the adapter so it can highlight the
     * marked rows.
     */
    private List<File> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list_recycler_fab_right);
        ctx = this;
        dir = new ArrayList<>();

        View fab = findViewById(R.id.add);
        // The add button of the shared layout has no use on this screen and is hidden.
        fab.setVisibility(View.GONE);

        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        mDBConnector = new DBSmeta(this);
        Intent intent = getIntent();
        // Without the extra, job prices are shown.
        job = intent.getBooleanExtra("price", true);
        try {
            File file = new File(FileUtil.PathPriceJ);
            File file1 = new File(FileUtil.PathPriceM);
            // Each parent folder is created when missing; the second assignment replaces the
            // first, so success reflects the PathPriceM parent.
            success = file.getParentFile().exists() || file.getParentFile().mkdir();
            success = file1.getParentFile().exists() || file1.getParentFile().mkdir();
        } catch (NullPointerException e) {
            new MyCrash().setCrash(e);
        }

        if (success) {
            // The folder is chosen only after the check, and updateList needs it to be set before
            // it runs.
            currentDirectory = job ? FileUtil.PathPriceJ : FileUtil.PathPriceM;
            updateList();
        }

        setTitle(ctx.getString(R.string.choose_price));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (isMultiSelect)
                            multiSelect(position);
                        else
                            dialog(dir.get(position));
                    }

                    @Override
                    public void onItemLongClick(View v, int pos) {
                        // A long tap outside multi-select starts with an empty selection and opens
                        // the ActionMode once; the same long tap then toggles the pressed row, so
                        // it becomes the first selected file.
                        if (!isMultiSelect) {
                            selectedIds = new ArrayList<>();
                            isMultiSelect = true;

                            if (actionMode == null) {
                                actionMode = startActionMode(ChoosePrice1.this); //show ActionMode.
                            }
                        }
                        multiSelect(pos);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    private void dialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format("%s ?", getString(R.string.import_price)));
        builder.setMessage(file.getName());
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            ContentValues cv = new ContentValues();
            if (job) {
                // The stored price name is the file name without ".csv", for example "base.csv"
                // becomes "base".
                cv.put("name_price_job", file.getName().replace(".csv", ""));
                new LoadPriceJob(ctx, file.getName());
            } else {
                cv.put("name_price_mat", file.getName().replace(".csv", ""));
                new LoadPriceMat(ctx, file.getName());
            }
            mDBConnector.updateChoosePrice(cv);
            finish();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            finish();
        });
        builder.show();
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title shows the count of marked files, for example three marked files put 3 between
        // the delete text and the unit text.
        builder.setTitle(String.format("%s %s %s?", getString(R.string.delete), selectedIds.size(), getString(R.string.unit_piece)));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Each marked file goes through FileUtil.deleteFileOrDirectory, one at a time.
            for (File i : selectedIds) {
                FileUtil.deleteFileOrDirectory(i);
            }
            // reset_action ends the ActionMode before the folder is scanned again, so the rebuilt
            // list starts with no selection.
            reset_action();
            updateList();
            ViewUtils.toastLong(ChoosePrice1.this, getString(R.string.ok));
        });
        // Cancelling keeps the selection and the ActionMode open.
        builder.setNegativeButton(R.string.no, (dialog, whichButton) -> {
        });
        builder.show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fin_list_ctx_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The context menu layout is shared, and its auto_sum item has no use here, so it is
        // hidden.
        MenuItem share = menu.findItem(R.id.auto_sum);
        share.setVisible(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Delete is the only action handled; other items are left to the default handling.
        if (item.getItemId() == R.id.del) {
            DelDialog();
            return true;
        }
        return false;
    }

    //logic for select multiple items at a time
    private void multiSelect(int position) {
        File data = dir.get(position);
        if (data != null) {
            // Selection changes only while an ActionMode is open, so a toggle without one is
            // ignored.
            if (actionMode != null) {
                if (selectedIds.contains(data))
                    selectedIds.remove(data);
                else
                    selectedIds.add(data);

                // With two files marked the title reads "2"; unmarking the last one clears the
                // title and finishes the mode, which triggers onDestroyActionMode.
                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    actionMode.finish(); //hide action mode.
                }
                // Passes the current selection to the adapter, which rebinds every row to redraw
                // the highlights.
                listAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    /**
     * Needs an open ActionMode; it is called from the delete dialog, which can only be reached
     * from that mode.
     */
    void reset_action() {
        selectedIds.clear();
        actionMode.finish();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode closes, whether by Back, by the last row being unmarked or by
        // reset_action, and leaves the screen in plain tap-to-import mode with no highlighted
        // rows.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        listAdapter.setSelectedIds(new ArrayList<>());
    }

    /**
     * Same rule as in ChoosePrice: "a.csv" gives "csv", while ".csv" and "readme" give "".
     */
    private static String getFileExtension(File file) {
        String name = file.getName();

        if (name.lastIndexOf(".") == -1 || name.lastIndexOf(".") == 0) {
            return "";
        } else {
            return name.substring(name.lastIndexOf(".") + 1);
        }
    }

    // collects the .csv files of the current directory and shows them
    private void updateList() {
        // Starts from an empty list each time, so deleted files drop out of the rescanned list.
        dir = new ArrayList<>();
        File directory = new File(currentDirectory);
        File[] files = directory.listFiles();
        if (directory.exists() && files != null) {
            // listFiles() returns null for an unreadable folder, which is then skipped.
            for (File f : files) {
                if (getFileExtension(f).equals("csv")) {
                    dir.add(f);
                }
            }
        }
        // The empty-state view is hidden only when at least one .csv file is found.
        if (!dir.isEmpty()) {
            empty.setVisibility(View.GONE);
        }
        // Only files pass the extension check, so in practice the order is by name alone.
        Collections.sort(dir, new FileSorter());
        // A new adapter is created on each scan; updateFileList then binds the same list again and
        // refreshes the rows.
        listAdapter = new mListViewDirectoryAdapter(this, dir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        listAdapter.updateFileList(dir);
        selectedIds.clear();
    }

    /**
     * Puts folders before files and otherwise orders by name with String.compareTo, which is
     * case-sensitive, so "B.csv" sorts before "a.csv".
     */
    private static class FileSorter implements Comparator<File> {

        @Override
        public boolean equals(Object object) {
            return false;
        }

        @Override
        public int compare(File f1, File f2) {
            if (f1.isDirectory() == f2.isDirectory())
                return f1.getName().compareTo(f2.getName());
            else if (f1.isDirectory() && !f2.isDirectory())
                return -1;
            else
                return 1;
        }
    }

    /**
     * Binds the file list to directory_list rows and highlights every file present in its
     * selectedIds, which setSelectedIds replaces as a whole.
     */
    private class mListViewDirectoryAdapter extends RecyclerView.Adapter<mListViewDirectoryAdapter.MyViewHolder> {
        Context context;
        ArrayList<File> listDirectory;
        List<File> selectedIds = new ArrayList<>();

        mListViewDirectoryAdapter(Context context, ArrayList<File> listDirectory) {
            this.context = context;
            this.listDirectory = listDirectory;
        }

        public int getCount() {
            return listDirectory.size();
        }

        public Object getItem(int position) {
            return listDirectory.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are simply positions, so they change whenever the list changes.
            return position;
        }

        @Override
        public int getItemCount() {
            return listDirectory.size();
        }

        void setSelectedIds(List<File> list) {
            selectedIds = list;
            notifyDataSetChanged();
        }

        void updateFileList(ArrayList<File> updatedList) {
            listDirectory = updatedList;
            notifyDataSetChanged();
        }


        /**
         * Integer division floors each step: 3,500,000 bytes gives 3417 KB, which is above 1024
         * and becomes 3 MB; 500,000 bytes gives 488 KB; exactly 1024 KB still shows as KB.
         */
        public String getFileSize(File file) {
            long size = file.length() / 1024; // get size & Convert bytes into KBs
            if (size > 1024) { // Convert KBs to MBs if size is greater than 1024 KBs
                size = size / 1024;
                return size + " MB";
            } else {
                return size + " KB";
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView directoryName, fileSize, lastEdit;
            ImageView icon;
            FrameLayout rootView;

            MyViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.imageViewFileType);
                directoryName = view.findViewById(R.id.textViewDirectoryName);
                fileSize = view.findViewById(R.id.textViewDirectoryType);
                lastEdit = view.findViewById(R.id.textViewEditDate);
                rootView = view.findViewById(R.id.root_view);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.directory_list, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Format formater;
            File file = listDirectory.get(position);

            // Regular files get a file icon and a size; anything else is treated as a folder and
            // shows its entry count.
            if (file != null && file.isFile()) {
                holder.icon.setImageResource(R.drawable.file_icon_night);
                long size = file.length() / 1024; // get size & Convert bytes into KBs

                if (size > 1024) { // Get size and files size conversion
                    size = size / 1024;
                    holder.fileSize.setText(size + " MB");

                } else {
                    holder.fileSize.setText(size + " KB");
                }
            } else {
                int itemCount1 = 0;
                // A null file or an unreadable folder counts as 0 entries.
                File[] files = file != null ? file.listFiles() : new File[0];
                if (files != null) {
                    itemCount1 = files.length;
                }
                holder.icon.setImageResource(R.drawable.folder_icon_night);
                // The plural form of the word "files" is chosen from the entry count.
                String str = getResources().getQuantityString(R.plurals.plurals_files, itemCount1, itemCount1);
                holder.fileSize.setText(String.format(Locale.getDefault(), "%d %s", itemCount1, str));
            }
            // A null entry shows the date of time 0.
            Date lastModified = new Date(file != null ? file.lastModified() : 0);
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            holder.lastEdit.setText(formater.format(lastModified));
            holder.directoryName.setText(listDirectory.get(position).getName());
            // Recycled holders keep the foreground of the row they showed before, so unselected
            // rows are explicitly set back to transparent.
            if (selectedIds.contains(file)) {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item2)));
            } else {
                holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            }
        }

    }
}
