/*
 * Edits a work contract for one estimate across a five-page ViewPager: header, paragraph 1, two
 * editable clause lists, and deadlines. Every page view is inflated once in the
 * SectionsPagerAdapter constructor, which also binds the activity's field references to them. On
 * the first onResume, update() parses the built-in JSON template into those fields. It also
 * deserialises the two clause arrays into the shared static lists handed to the two ListAdapter
 * instances, so in-list edits change those same lists. The Add button, the header date picker and
 * the saved instance state all work on the shared fields pageNumber, d, d_s, d_e and name_id.
 */
package ru.obvador.foreman.objects.contract;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Contract extends BaseActivity {



    /**
     * All of these views belong to pager pages and stay null until the SectionsPagerAdapter
     * constructor assigns them, so nothing may touch them before the adapter is built in onCreate.
     */
    EditText num, city, name_client, name_contractor, text1_1, text2, text3,text5_1,quant_day, date_start, date_end;
    TextView date,name_client_txt,name_contractor_txt, title1,title2,title3, title4,title5,text1_2,text5_2,text5_2_2;

    long object_id, name_id;
    /**
     * One more than the pager position: selecting position 2 stores 3, which Add maps to
     * mAdapter1; it starts at 1 because the pager opens on position 0.
     */
    int pageNumber = 1;
    /**
     * Not written to the saved state, so after the activity is recreated it is false again and the
     * template is loaded once more on the next resume.
     */
    boolean templateLoaded;
    /**
     * d is the header date shown in the date field; d_s and d_e are only created, saved and
     * restored here.
     */
    Date d,d_s,d_e;
    DBSmeta mDBConnector;
    ListAdapter mAdapter1, mAdapter2;
    Context mContext;
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    FloatingActionButton add;
    /**
     * Static lists filled by update(); after setArrayMyData the adapters hold these same list
     * objects, so typing and deleting in the lists changes them directly.
     */
    static ArrayList<DataCont> data,data1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager1_fab_center);
        mContext = this;
        mDBConnector = new DBSmeta(this);
        // Defaults to 0 when the intent carries no object_id.
        object_id = getIntent().getLongExtra("object_id", 0);
        add = findViewById(R.id.add);

        mViewPager = findViewById(R.id.pager);
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Keeps the one-based page number in step with the visible page so Add picks the
                // right list.
                pageNumber = pos+1;
            }
        });

        if (savedInstanceState == null) {
            // The estimate whose client and contractor are the parties, for the EstUtil lookups
            // in update().
            name_id = getIntent().getLongExtra("name_id", 0);
            // Only on a fresh start; on recreation d, d_s and d_e stay null here until
            // onRestoreInstanceState, which runs before onResume, so update() still finds a date.
            d = new Date();d_s = new Date();d_e = new Date();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills every field from the template on the first resume only; this needs the views the pager
        // adapter found in its constructor, so the adapter must be created in onCreate first.
        if (!templateLoaded) {
            update();
            templateLoaded = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSmeta connection opened in onCreate; the activity does not use it after
        // this.
        mDBConnector.close();
    }

    /**
     * The add button of the layout: a new empty clause at the end of the list of the page in view
     * (paragraph 2 or 3); the other pages have no list.
     */
    public void Add(View v) {
        ListAdapter adapter = pageNumber == 3 ? mAdapter1 : pageNumber == 4 ? mAdapter2 : null;
        if (adapter == null) return;
        // The new clause's index is the current size: with two clauses it gets index 2, which the
        // row shows as 3.
        adapter.arrayMyData.add(new DataCont(adapter.getCount(), ""));
        adapter.notifyDataSetChanged();
    }

    public class SectionsPagerAdapter extends PagerAdapter {
        View page1, page2, page3,page4,page5,page6,page7,page8,page9,page10,page11,page12,page13;
        RecyclerView list;
        TextView emptyArch, emptyLast;

        /**
         * Pages are inflated once and reused by instantiateItem, so their content and the adapters
         * attached to them survive page swipes.
         */
        SectionsPagerAdapter() {
            LayoutInflater li = LayoutInflater.from(mContext);
            // header
            page1 =li.inflate(R.layout.contract_head_act, null);
            num = page1.findViewById(R.id.num);
            city = page1.findViewById(R.id.city);
            date = page1.findViewById(R.id.date);
            name_client = page1.findViewById(R.id.name_client);
            name_contractor = page1.findViewById(R.id.name_contractor);
            name_client_txt = page1.findViewById(R.id.name_client_txt);
            name_contractor_txt = page1.findViewById(R.id.name_contractor_txt);
            // Opens the picker on the current d; case 0 in setDate writes the picked day back to d
            // and this field.
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDate(d, 0);
                }
            });

            // paragraph 1
            page2 = li.inflate(R.layout.contract_par1_act, null);
            title2 = page2.findViewById(R.id.title);
            title2.setText(R.string.contract_title2);
            text1_1 = page2.findViewById(R.id.item_1_1);
            text1_2 = page2.findViewById(R.id.item_1_2);
            text2 = page2.findViewById(R.id.item_2);
            text3 = page2.findViewById(R.id.item_3);

            // paragraph 2 list
            page3 = li.inflate(R.layout.contract__act, null);

            title3 = page3.findViewById(R.id.title);
            title3.setText(R.string.contract_title3);
            // The same list field is reused for page 4 below, so after construction it refers to
            // the paragraph 3 list.
            list = page3.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(mContext));

            // Starts empty; update() replaces the list with the parsed paragraph 2 clauses.
            mAdapter1 = new ListAdapter(mContext,new ArrayList<>());

            list.setAdapter(mAdapter1);

            // paragraph 3 list
            page4 = li.inflate(R.layout.contract__act, null);
            title4 = page4.findViewById(R.id.title);
            title4.setText(R.string.contract_title4);
            list = page4.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(mContext));

            mAdapter2 = new ListAdapter(mContext,new ArrayList<>());

            list.setAdapter(mAdapter2);

            //deadlines
            page5 = li.inflate(R.layout.contract_deadlines_act, null);
            title5 = page5.findViewById(R.id.title);
            title5.setText(R.string.contract_title5);
            text5_1 = page5.findViewById(R.id.item_1);
            text5_2 = page5.findViewById(R.id.item_2_1);
            text5_2_2 = page5.findViewById(R.id.item_2_2);
            quant_day = page5.findViewById(R.id.quant_day);
            date_start = page5.findViewById(R.id.date_start);
            date_end = page5.findViewById(R.id.date_end);
        }
        @Override
        public CharSequence getPageTitle(int pos) {
            Locale l = Locale.getDefault();
            switch (pos) {
                default:
                    return null;
                case 0:
                    return getString(R.string.contract_title).toUpperCase(l);
                case 1:
                    return getString(R.string.contract_title2).toUpperCase(l);
                case 2:
                    return getString(R.string.contract_title3).toUpperCase(l);
                case 3:
                    return getString(R.string.contract_title4).toUpperCase(l);
                case 4:
                    return getString(R.string.contract_title5).toUpperCase(l);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            switch (pos) {
                default:
                    return null;
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
                case 2:
                    container.addView(page3);
                    return page3;
                case 3:
                    container.addView(page4);
                    return page4;
                case 4:
                    container.addView(page5);
                    return page5;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires each page's root view to be a FrameLayout or a subclass, or a
            // ClassCastException is thrown when a page is removed.
            container.removeView((FrameLayout) object);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so all pages are removed and added again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Does nothing; the activity's own update() fills the pages.
         */
        public void update() {
        }
    }

    /**
     * Shows numbered, editable clauses; the list passed to setArrayMyData is stored by reference
     * and edited in place by the row watchers and delete buttons.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        ArrayList<DataCont> arrayMyData = new ArrayList<>();
        ItemListener listener;
        LayoutInflater mLayoutInflater;
        Context context;

        public ListAdapter(Context context, ArrayList<DataCont> arrayMyData) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        /**
         * Takes the caller's list itself rather than a copy and redraws all rows.
         */
        public void setArrayMyData(ArrayList<DataCont> arr) {
            this.arrayMyData = arr;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ItemListener listener) {
            this.listener = listener;
        }

        public int getCount() {
            return arrayMyData.size();
        }

        /**
         * Expects a TextWatcher stored as the view's tag; onBindViewHolder stores its watcher there.
         */
        private void removeTextWatcher(EditText editText) {
            Object tag = editText.getTag();
            if (tag instanceof TextWatcher) {
                editText.removeTextChangedListener((TextWatcher) tag);
            }
        }

        public DataCont getItem(int i) {
            return arrayMyData.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The looked-up item is not used; every row reports id 0.
            DataCont user = arrayMyData.get(position);
            return 0;
        }

        @Override
        public int getItemCount() {
            return arrayMyData.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because the RecyclerView adds the row itself.
            View view = mLayoutInflater.inflate(R.layout.list_item_contract, parent, false);

            return new MyViewHolder(view);
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {

            EditText text;
            TextView index;
            ImageButton clear;

            MyViewHolder(View view) {
                super(view);
                index = view.findViewById(R.id.index);
                text = view.findViewById(R.id.text);
                clear = view.findViewById(R.id.del);
            }
        }

        /**
         * Rows are recycled, so each bind first detaches the watcher left by the row's previous
         * item before setting the new text.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            DataCont arr = arrayMyData.get(position);

            // Shows the stored index plus one: index 0 is shown as 1. Deleting a clause does not
            // renumber the rest, so after removing index 0 of two clauses the remaining row still
            // shows 2.
            holder.index.setText(String.format(Locale.getDefault(), "%d", arr.getIndex()+1));
            holder.index.setTag(holder);

            // Without this, setText below would fire the old watcher and overwrite whichever item
            // that watcher's holder now points to.
            removeTextWatcher(holder.text);
            holder.text.setText(arr.getText());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The position is read when the text changes, not at bind time, and checked
                    // against NO_POSITION and the list size because the row may have been removed
                    // or the list shortened.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && pos < arrayMyData.size()) {
                        // Swaps in a new DataCont with the same index and the typed text instead
                        // of changing the old object.
                        arrayMyData.set(pos, new DataCont(arrayMyData.get(pos).getIndex(), s.toString()));
                    }
                }
            };
            holder.text.addTextChangedListener(watcher);
            // Storing the watcher as the tag is what lets removeTextWatcher find and detach it on
            // the next bind.
            holder.text.setTag(watcher);
            Logger.L(arr.getText());

            holder.clear.setOnClickListener(v->{
                // Uses the position captured at bind time; notifyDataSetChanged then rebinds every
                // row, so each delete button gets its current position again.
                arrayMyData.remove(position);
                notifyDataSetChanged();
            });

        }

        /**
         * Callback type for setOnItemClickListener; the shown adapter stores it but never calls
         * it.
         */
        public interface ItemListener {
            void onItemClick(View view, int position, long rowId);
        }
    }

    /**
     * Built-in contract template read by update() on the first resume. The "paragraph10" key appears twice; org.json
     * rejects duplicate keys, so new JSONObject would throw if parsing ever reached it.
     */
    String jsonObject = "{\n" +
            "  \"header\": {\n" +
            "    \"number\": 1,\n" +
            "    \"city\": \"\",\n" +
            "    \"date\": 1313532525666,\n" +
            "    \"text1\": \"\",\n" +
            "    \"text2\": \"именуемый в дальнейшем «Заказчик», с одной стороны, и\",\n" +
            "    \"text3\": \"\",\n" +
            "    \"text4\": \"именуемый в дальнейшем «Подрядчик», с другой стороны,\n" +
            "именуемые в дальнейшем «Стороны», заключили настоящий договор, в дальнейшем «Договор», о нижеследующем:\"\n" +
            "  },\n" +
            "  \"paragraph1\": {\n" +
            "    \"name\": \"ПРЕДМЕТ ДОГОВОРА\",\n" +
            "    \"text1_1\": \"По настоящему договору Подрядчик обязуется в установленный договором срок выполнить по заданию Заказчика работы по текущему\n" +
            "ремонту помещений, общей площадью кв. м., расположенный по адресу:\",\n" +
            "    \"text1_2\": \"(далее – Объект),\n" +
            " а Заказчик обязуется принять выполненные работы и оплатить обусловленную Договором цену.\",\n" +
            "    \"text2\": \"Перечень и стоимость выполняемых по настоящему Договору работ определяются Сметой на выполнение ремонтно-отделочных работ\n" +
            "(Приложением №1), являющейся неотъемлемой частью настоящего Договора.\",\n" +
            "    \"text3\": \"Подрядчик по заданию Заказчика приобретает необходимые строительные, отделочные материалы для проведения ремонтных работ.\n" +
            "Порядок расчетов Стороны отражают в Графике финансирования на приобретение строительных и отделочных материалов (Приложение №2),\n" +
            "который является неотъемлемой частью настоящего договора. Подрядчик, в подтверждение расходования денежных средств на приобретение\n" +
            "строительных и отделочных материалов, предоставляет Заказчику необходимую отчетную документацию (чеки, квитанции,\n" +
            "товарные накладные и т.д.).\"\n" +
            "  },\n" +
            "  \"paragraph2\": {\n" +
            "    \"name\": \"ПРАВА И ОБЯЗАННОСТИ ПОДРЯДЧИКА\",\n" +
            "    \"text\": [{\"index\": 0, \"text\": \"Подрядчик обязан приступить к работе в сроки, установленные в п.4.1 настоящего договора.\"}, {\"index\": 1, \"text\": \"Подрядчик обязуется в срок и качественно выполнить своими силами, инструментами, механизмами и материалами Заказчика\n" +
            "ремонтные работы в полном соответствии с технической документацией и со Сметой на выполнение ремонтно-отделочных работ (Приложением №1).\"}]\n" +
            "  },\n" +
            "  \"paragraph3\": {\n" +
            "    \"name\": \"ПРАВА И ОБЯЗАННОСТИ ЗАКАЗЧИКА\",\n" +
            "    \"text\": [{\"index\": 0, \"text\": \"Заказчик обязуется принять и оплатить выполненные работы в сроки и на условиях, установленных настоящим Договором.\"}]\n" +
            "  },\n" +
            "  \"paragraph4\": {\n" +
            "    \"name\": \"СРОКИ ВЫПОЛНЕНИЯ РАБОТ\",\n" +
            "    \"text1\": \"Подрядчик приступает к выполнению работ в течение 5 рабочих дней с момента получения авансовых денежных средств от Заказчика.\",\n" +
            "    \"text2_1\": \"Срок выполнения работ по настоящему Договору составляет\",\n" +
            "    \"text2_2\": \"рабочих дней с момента начала выполнения работ,\n" +
            "предусмотренного п.4.1 настоящего договора\",\n" +
            "    \"quant_day\": 5,\n" +
            "    \"date_start\": 0,\n" +
            "    \"date_end\": 0\n" +
            "  },\n" +
            "  \"paragraph5\": {\n" +
            "    \"name\": \"ЦЕНА ДОГОВОРА\",\n" +
            "    \"text\": \"\",\n" +
            "    \"sum\": \"\",\n" +
            "    \"currency\": \"\"\n" +
            "  },\n" +
            "  \"paragraph6\": {\n" +
            "    \"name\": \"СРОК И ПОРЯДОК ОПЛАТЫ\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph7\": {\n" +
            "    \"name\": \"ПОРЯДОК ПРИЕМКИ РАБОТ\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph8\": {\n" +
            "    \"name\": \"КАЧЕСТВО ВЫПОЛНЯЕМЫХ РАБОТ\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph9\": {\n" +
            "    \"name\": \"ОТВЕТСТВЕННОСТЬ СТОРОН\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph10\": {\n" +
            "    \"name\": \"ФОРС-МАЖОР\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph10\": {\n" +
            "    \"name\": \"ПРОЧИЕ УСЛОВИЯ\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph11\": {\n" +
            "    \"name\": \"ГАРАНТИЯ НА ВЫПОЛНЕННЫЕ РАБОТЫ\",\n" +
            "    \"text\": []\n" +
            "  },\n" +
            "  \"paragraph12\": {\n" +
            "    \"name\": \"ЮРИДИЧЕСКИЕ АДРЕСА И БАНКОВСКИЕ РЕКВИЗИТЫ СТОРОН\",\n" +
            "    \"client_name\": \"\",\n" +
            "    \"client_jur_address\": \"\",\n" +
            "    \"client_address\": \"\",\n" +
            "    \"client_inn\": \"\",\n" +
            "    \"client_kpp\": \"\",\n" +
            "    \"client_bank\": \"\",\n" +
            "    \"client_payment_account\": \"\",\n" +
            "    \"client_corr_account\": \"\",\n" +
            "    \"client_bic\": \"\",\n" +
            "    \"contrctor_name\": \"\",\n" +
            "    \"contrctor_jur_address\": \"\",\n" +
            "    \"contrctor_address\": \"\",\n" +
            "    \"contrctor_inn\": \"\",\n" +
            "    \"contrctor_kpp\": \"\",\n" +
            "    \"contrctor_bank\": \"\",\n" +
            "    \"contrctor_payment_account\": \"\",\n" +
            "    \"contrctor_corr_account\": \"\",\n" +
            "    \"contrctor_bic\": \"\"\n" +
            "  }\n" +
            "}\n";


    /**
     * Reads the fixed template string, not saved data, so every call resets all fields, both
     * clause lists and the deadline numbers to their template values. It must run after the pager
     * adapter has assigned the views and created both adapters.
     */
    public void update() {
        try {
            // The whole template is parsed on each call, even though only the header and
            // paragraphs 1 to 4 are read below.
            JSONObject json = new JSONObject(jsonObject);
            JSONObject header = json.getJSONObject("header");
            // The template number 1 is shown as "1"; the template's own header date is ignored.
            num.setText(String.valueOf(header.getInt("number")));
            city.setText(header.getString("city"));
            Logger.L(d);
            // The header date is d, the date picked in setDate (today on a fresh start).
            date.setText(PrefsUtil.sdf_d_m_y().format(d));
            // The client and contractor names come from EstUtil for name_id, not from the
            // template's empty text fields.
            name_client.setText(EstUtil.client_i_con(this, name_id));
            name_contractor.setText(EstUtil.contractor_i_con(this, name_id));

            JSONObject par1 = json.getJSONObject("paragraph1");
            text1_1.setText(par1.getString("text1_1"));
            text1_2.setText(par1.getString("text1_2"));
            text2.setText(par1.getString("text2"));
            text3.setText(par1.getString("text3"));

            JSONObject par2 = json.getJSONObject("paragraph2");
            // getString returns the clause array as JSON text, which Gson turns into a list of
            // DataCont objects built from the index and text entries.
            data = new Gson().fromJson(par2.getString("text"), new TypeToken<ArrayList<DataCont>>(){}.getType());
            // Sorts by DataCont's natural order, so the template array's order does not have to
            // match.
            Collections.sort(data);
            // Hands over the static list itself, so later row edits change data.
            mAdapter1.setArrayMyData(data);

            JSONObject par3 = json.getJSONObject("paragraph3");
            data1 = new Gson().fromJson(par3.getString("text"), new TypeToken<ArrayList<DataCont>>(){}.getType());
            Collections.sort(data1);
            mAdapter2.setArrayMyData(data1);


            JSONObject par4 = json.getJSONObject("paragraph4");
            Logger.L(par4.getString("text1"));
            text5_1.setText(par4.getString("text1"));
            text5_2.setText((par4.getString("text2_1")));
            text5_2_2.setText((par4.getString("text2_2")));
            // Numbers are shown as plain text: quant_day 5 gives "5", and date_start and date_end
            // 0 give "0", not formatted dates.
            quant_day.setText(""+par4.getLong("quant_day"));
            date_start.setText(""+par4.getLong("date_start"));
            date_end.setText(""+par4.getLong("date_end"));

        } catch (JSONException e) {
            // A malformed template or a missing key stops the activity with an unchecked exception
            // instead of leaving fields half-filled silently.
            throw new RuntimeException(e);
        }
    }

    /**
     * title picks which date field receives the result; only 0, meaning d, is handled, other
     * values change nothing.
     */
    private void setDate(Date date, final int title) {

        // Starts from the current moment; only year, month and day are replaced, so the result
        // keeps the current time of day.
        final Calendar c = Calendar.getInstance();

        // The dialog opens on the passed date's milliseconds.
        final DatePickerDialog dialog = ViewUtils.dateDialog(this,date.getTime());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog1, which) -> {
                    // DatePicker months are zero-based like Calendar's, so they pass straight
                    // through: a picked March is 2 in both.
                    c.set(dialog.getDatePicker().getYear(), dialog.getDatePicker()
                            .getMonth(), dialog.getDatePicker().getDayOfMonth());
                    switch (title){
                        case 0:
                            d = new Date(c.getTimeInMillis());
                            // Qualified with Contract.this because date, the method parameter,
                            // hides the TextView field inside this method.
                            Contract.this.date.setText(PrefsUtil.sdf_d_m_y().format(d));
                            break;
                    }
                });

        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dates are stored as epoch milliseconds; the selected page and the three dates need d,
        // d_s and d_e to be non-null, which onCreate or a restore guarantees.
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", name_id);
        outState.putInt("pageNumber", pageNumber);
        outState.putLong("d", d.getTime());
        outState.putLong("d_s", d_s.getTime());
        outState.putLong("d_e", d_e.getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores name_id here because onCreate reads it from the intent only on a fresh start;
        // this runs before onResume, so update() sees the restored id and dates.
        name_id = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
        d = new Date(savedInstanceState.getLong("d"));
        d_s = new Date(savedInstanceState.getLong("d_s"));
        d_e = new Date(savedInstanceState.getLong("d_e"));
    }

}
