/*
 * Lists one folder at a time inside the app folder in a RecyclerView, showing each entry's name,
 * its change time, and either an entry count or a size. open() is the single place that changes
 * the shown folder. It replaces the shared dir list that the adapter reads, updates the path and
 * empty views, then notifies the adapter. Row taps and the back key both go through open(), so the
 * list, the path and currentDirectory always change together.
 */
package ru.obvador.foreman.file_manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.utils.FileComparator;
import ru.obvador.foreman.tools.utils.FileUtil;

/**
 * Browses the app folder, where the estimates, objects, prices, saved calculations and backups
 * are written: a tap on a folder opens it, a tap on a file hands it to an app that shows its
 * type, back goes up one folder until the app folder, then closes the screen.
 */
public class FileManager extends BaseActivity {

    File root, currentDirectory;
    /**
     * Shared with DirectoryAdapter, which reads it for its count, its binding and its clicks; only
     * open() replaces it.
     */
    List<File> dir = new ArrayList<>();
    RecyclerView recyclerView;
    TextView path, empty;
    DirectoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity);
        setTitle(R.string.files);
        path = findViewById(R.id.titleManager);
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DirectoryAdapter(this);
        recyclerView.setAdapter(adapter);
        root = new File(FileUtil.AppPath);
        FileUtil.createDir(root);
        open(root);
    }

    /** Shows the folder's content: folders first, then files, each by name. */
    void open(File directory) {
        currentDirectory = directory;
        // listFiles() gives null when the path is not a readable folder, and that case is shown as
        // an empty folder.
        File[] files = directory.listFiles();
        dir = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(dir, new FileComparator());
        path.setText(directory.getPath());
        empty.setVisibility(dir.isEmpty() ? View.VISIBLE : View.GONE);
        // Must follow the swap of dir, since the adapter keeps no copy of the list.
        adapter.notifyDataSetChanged();
    }

    void onItemClick(File file) {
        if (file.isDirectory())
            open(file);
        else
            FileUtil.openFile(this, file);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at the app folder or at a folder with no parent. Anywhere else it
        // opens the parent, so each press climbs one level.
        if (currentDirectory.equals(root) || currentDirectory.getParentFile() == null)
            super.onBackPressed();
        else
            open(currentDirectory.getParentFile());
    }

    class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {
        Context context;

        DirectoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return dir.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView directoryName, fileSize, lastEdit;
            ImageView icon;

            ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.imageViewFileType);
                directoryName = view.findViewById(R.id.textViewDirectoryName);
                fileSize = view.findViewById(R.id.textViewDirectoryType);
                lastEdit = view.findViewById(R.id.textViewEditDate);
                // The position is read at click time, so the click maps to the row's current entry
                // in dir.
                view.setOnClickListener(v -> onItemClick(dir.get(getBindingAdapterPosition())));
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.directory_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            File file = dir.get(position);
            holder.directoryName.setText(file.getName());
            // Locale.ROOT keeps the yyyy-MM-dd HH:mm text the same in every locale.
            holder.lastEdit.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(file.lastModified())));
            if (file.isDirectory()) {
                // A folder shows how many entries it holds; an unreadable one counts as 0.
                File[] files = file.listFiles();
                int count = files == null ? 0 : files.length;
                holder.icon.setImageResource(R.drawable.folder_icon_night);
                // The plural form is chosen from count, so the word agrees with the number printed
                // before it.
                holder.fileSize.setText(String.format(Locale.getDefault(), "%d %s", count,
                        getResources().getQuantityString(R.plurals.plurals_files, count, count)));
            } else {
                // Whole kilobytes by integer division, so a 1000-byte file shows 0 KB.
                long size = file.length() / 1024;
                holder.icon.setImageResource(R.drawable.file_icon_night);
                // Above 1024 KB the size is shown in whole megabytes: 3,500,000 bytes is 3417 KB,
                // shown as 3 MB. Exactly 1024 KB still shows as 1024 KB.
                holder.fileSize.setText(size > 1024 ? size / 1024 + " MB" : size + " KB");
            }
        }
    }
}
