/*
 * Lists the notes of one object, or of no object, in a RecyclerView and edits them through
 * DialogNameFrag2. A tap stores the note's id and opens the dialog with its text, while the add
 * button opens it empty. Both pass a request code that comes back in onDialogResult, which inserts
 * or updates the note and reloads the list. A long press offers delete or PDF export. One DBNotes
 * is opened in onCreate and closed in onDestroy, which may start a backup.
 */
package ru.obvador.foreman.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.MDNotes;
import ru.obvador.foreman.objects.export.NotesPdf;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Screen listing notes. When started with a nonzero "object_id" it holds the notes of that object,
 * otherwise the notes tied to no object. The add button and a tap on a note open the text dialog;
 * a long press asks to delete the note or save it as PDF.
 */
public class NoteList extends BaseActivity implements OnDialogClickListener {

    Context mContext;
    DBNotes mDBConnector;
    FloatingActionButton add;
    TextView empty;
    NoteAdapter mAdapter;
    /**
     * Request codes passed to DialogNameFrag2 and returned as requestCode in onDialogResult.
     */
    int NEW_NOTE = 0;
    int UPDATE_NOTE = 1;
    long object_id;
    /**
     * Id of the note opened by a tap, kept until onDialogResult writes the edit back to it.
     */
    int note_id;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.name_list_recycler_fab_right);
        setTitle(R.string.notes);
        mContext = this;
        mDBConnector = new DBNotes(this);
        // 0 when the extra is absent, which selects and saves notes of no object.
        object_id = getIntent().getLongExtra("object_id", 0);
        add = findViewById(R.id.add);
        empty = findViewById(R.id.empty);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoteAdapter();
        list.setAdapter(mAdapter);
        // The add button is tied to this list's scrolling.
        add.attachToRecyclerView(list);

        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        MDNotes note = mAdapter.notes.get(position);
                        note_id = note.getID();
                        // note_id must be set before the dialog opens, since onDialogResult reads
                        // it back.
                        dialog(note.getNote(), UPDATE_NOTE);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        DelDialog(mAdapter.notes.get(position));
                    }
                }));
        // First load happens after the adapter is attached, so the empty view is set from the
        // start.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    public void Add(View v) {
        dialog("", NEW_NOTE);
    }

    void dialog(String text, int code) {
        DialogNameFrag2 myDialogFragment = new DialogNameFrag2(this);
        myDialogFragment.setOnDialogClickListener(this);
        myDialogFragment.setArg(getString(R.string.note_title), text, code);
        myDialogFragment.setFilter(Ft.string(10000));
        myDialogFragment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        myDialogFragment.show();
    }

    /**
     * The date is the time of the last save, so an edited note shows when it was changed.
     */
    @Override
    public void onDialogResult(String s, int requestCode, int saveAsNew) {
        if (requestCode == NEW_NOTE)
            mDBConnector.insertNote(new MDNotes(-1, PrefsUtil.currentTime(), s, object_id));
        if (requestCode == UPDATE_NOTE)
            mDBConnector.updateNote(new MDNotes(note_id, PrefsUtil.currentTime(), s, object_id));
        // saveAsNew is not read; any other request code only reloads the list.
        updateList();
    }

    private void DelDialog(MDNotes note) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.delete_record);
        b.setMessage(note.getNote());
        b.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Deletes by id, then reloads so both the row and the empty view update.
            mDBConnector.deleteNote(note.getID());
            updateList();
        });
        b.setNegativeButton(R.string.no, null);
        b.setNeutralButton(R.string.note_pdf, (dialogInterface, i) ->
                new NotesPdf(mContext, getString(R.string.notes) + "_" + note.getID(), note.getNote(), object_id));
        b.show();
    }

    public void updateList() {
        // The adapter's list is replaced, not edited, so notifyDataSetChanged must follow.
        // Positions used by the click listener refer to this new list.
        mAdapter.notes = mDBConnector.notes(object_id);
        mAdapter.notifyDataSetChanged();
        empty.setVisibility(mAdapter.notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.MyViewHolder> {

        /**
         * Starts empty so the adapter can be attached before the first load.
         */
        ArrayList<MDNotes> notes = new ArrayList<>();

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.note_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.date.setText(notes.get(position).getDate());
            holder.text.setText(notes.get(position).getNote());
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView date, text;

            MyViewHolder(View v) {
                super(v);
                date = v.findViewById(R.id.note_date);
                text = v.findViewById(R.id.note_text);
            }
        }
    }
}
