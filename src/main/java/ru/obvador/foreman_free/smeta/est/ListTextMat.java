/*
 * Adds, edits, copies and deletes the material rows stored for one item (the "item" extra), and
 * filters them with a search field. Adding and editing both open the Base editor through one
 * shared Intent. The request code (0 for add, 1 for edit) tells onActivityResult whether to insert
 * or update the returned MDBase. updateList is the one refresh point: it queries again with the
 * current search text and toggles the empty view. It runs on resume, on each query change, after
 * an editor result and after a confirmed deletion; the database helper lives from onCreate to
 * onDestroy.
 */
package ru.obvador.foreman_free.smeta.est;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.dialogs.DialogCopyMat;
import ru.obvador.foreman_free.smeta.price.Base;

import unnamed.TextMatAdapter;
import unnamed.TextMatItemClickListener;

public class ListTextMat extends BaseActivity implements SearchView.OnQueryTextListener {
    public SearchView searchView;
    public String item;
    public long selectedId, nameId;
    public ListView listView;
    public TextView emptyView;
    public FloatingActionButton addButton;
    public TextMatAdapter adapter;
    public Dialog dialog;
    public Intent intent;
    public DBSmeta db;
    public String currency;
    public Context context;
    public boolean editMode;
    /**
     * Built during field initialisation, before onCreate runs, and given this activity; onCreate
     * attaches it to the list.
     */
    public AdapterView.OnItemClickListener itemClickListener = new TextMatItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        // One Intent to the Base editor is kept for the activity's lifetime and reused by both Add
        // and the Edit menu entry, which set different flags and request codes on it.
        intent = new Intent(this, Base.class);

        item = getIntent().getStringExtra("item");
        nameId = getIntent().getLongExtra("name_id", 0);
        // Missing extras fall back to 0 and false; with editMode true the context menu offers no
        // Edit entry.
        editMode = getIntent().getBooleanExtra("edit", false);
        setTitle(item);
        currency = PrefsUtil.currency();

        context = this;

        db = new DBSmeta(this);

        addButton = findViewById(R.id.fab);
        addButton.setVisibility(View.VISIBLE);

        //ListView
        listView = findViewById(R.id.listView5);

        // Ties the floating add button to the list's scrolling, so it can only run after listView
        // has been looked up.
        addButton.attachToListView(listView);

        // The first load uses an empty filter, the same constraint updateList falls back to while
        // no SearchView exists yet.
        adapter = new TextMatAdapter(this, this, db.list_text_mat(item, ""));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        // Long-pressing a row then opens the menu built in onCreateContextMenu, whose
        // ContextMenuInfo carries that row's id.
        registerForContextMenu(listView);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_del_item, null);
        // Prepared once with no title bar and a transparent window background, so only the
        // inflated layout's own background is drawn.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        emptyView = findViewById(R.id.emptyElement);
        // This only hides the placeholder; updateList handles both showing and hiding afterwards.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
    }

    public void updateList() {
        // searchView stays null until onCreateOptionsMenu runs, so calls made before that query
        // with an empty filter.
        String constraint = searchView != null ? searchView.getQuery().toString() : "";
        // The adapter's list is replaced in place and the adapter notified, so the ListView keeps
        // the same adapter and listeners.
        adapter.items = db.list_text_mat(item, constraint);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // item is not saved because onCreate reads it again from the launching Intent. These
        // values come back in onRestoreInstanceState, which runs after onCreate and so overrides
        // the Intent's name_id and edit extras.
        outState.putLong("Id", selectedId);
        outState.putLong("name_id", nameId);
        outState.putBoolean("edit", editMode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedId = savedInstanceState.getLong("Id");
        nameId = savedInstanceState.getLong("name_id");
        editMode = savedInstanceState.getBoolean("edit");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries again on every return to this screen, so the list matches the database after any
        // other screen has run.
        updateList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.calc) new CalcVar(this);
        // Returning false leaves every menu item to default handling, including the calc item
        // after its CalcVar is constructed.
        return false;
    }

    //создание списка меню контекста
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Ids 0, 2 and 3 are the entries handled in onContextItemSelected.
        if (!editMode) menu.add(0, 0, 0, R.string.edit);
        menu.add(0, 2, 0, R.string.copy_to);
        menu.add(0, 3, 0, R.string.delete);

    }

    //выбор позиции в меню контекста
    @SuppressLint("WrongConstant")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // acmi.id is the adapter's row id for the long-pressed row and serves as the database key
        // in each branch below.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id;
        switch (item.getItemId()) {
            case 0:
                // Edit: the stored row goes to the editor as the Serializable "MyData" extra, and
                // request code 1 makes onActivityResult update rather than insert.
                MDBase myData = db.selectBASE(acmi.id);
                intent.putExtra("MyData", myData);
                intent.setFlags(1);
                startActivityForResult(intent, 1);//редактор позиций
                return true;
            case 2:
                // The copy dialog receives only the row id, under the "id" argument.
                DialogFragment dialog = new DialogCopyMat();
                Bundle b = new Bundle();
                b.putLong("id", acmi.id);
                dialog.setArguments(b);
                dialog.show(getFragmentManager(), "ListTextMat");

                return true;
            case 1:
                selectedId = acmi.id;
                this.dialog.show();
                return true;
            case 3:
                id = acmi.position;
                long postID = acmi.id;
                // Delete: the id is remembered and confirmation is asked; nothing is removed until
                // the user answers yes.
                selectedId = postID;
                alertDialog(postID);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    //добавление точки
    public void Add(View v) {
        // Add: flag 0 and request code 0 mark a new row, and the current item is sent along to the
        // editor.
        intent.setFlags(0);
        startActivityForResult(intent.putExtra("item", item), 0);//редактор позиций
    }

    //кнопка добавление в меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        // The SearchView is kept so updateList can read its query, and this activity receives each
        // text change.
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);

        return true;
    }

    //получениие данных при возврате
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing; otherwise the returned MDBase is inserted for
        // request code 0 or updated for 1, and the list is queried again.
        if (resultCode == RESULT_OK) {
            Bundle arguments = data.getExtras();
            MDBase md = (MDBase) arguments.getSerializable("MyData");
            if (requestCode == 0)
                db.insertBaseMat(md);//добавление точки
            if (requestCode == 1) db.updateBaseMat(md);//обновление точки
            updateList();
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to the SearchView's default behaviour, since filtering
        // already happens on each change.
        return false;
    }

    //поиск
    @Override
    public boolean onQueryTextChange(String s) {
        // The add button is hidden while any filter text is present and comes back once the query
        // is cleared.
        if (s.length() == 0) addButton.setVisibility(View.VISIBLE);
        else addButton.setVisibility(View.GONE);
        updateList();
        return false;
    }


    //аллерт на удаление точки
    protected void alertDialog(final long idpost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            //положительная кнопка диалога
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is deleted and the list is refreshed at once.
                db.delPostMat(idpost);
                updateList();
            }
        });
        // The no button does nothing itself; AlertDialog dismisses on any button press.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            //негативная кнопка диалога
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //закрыть диалог
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; every refresh depends on it, so no query may run
        // after this point.
        db.close();
    }
}
