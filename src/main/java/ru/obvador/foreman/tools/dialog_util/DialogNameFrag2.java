/*
 * A dialog that asks for a single text value. Callers set its fields with setArg, setFilter,
 * setInputType and setOnDialogClickListener before it is shown, because onCreate reads them when
 * it builds the views. The OK button and the keyboard Done action both run ok(), which trims the
 * text and passes it, the request code and a save flag to the listener, then closes the dialog.
 * The save/update radio group is shown only when variant is 1.
 */
package ru.obvador.foreman.tools.dialog_util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogNameFrag2 extends Dialog implements View.OnClickListener, OnDialogClickListener {
    /**
     * An empty title makes onCreate show the R.string.name text instead.
     */
    private String filename, title = "";
    private EditText Text;
    /**
     * inputType -1 keeps the layout's own input type; variant 1 is the only value that shows the
     * radio group.
     */
    private int requestCode, variant = 0, inputType = -1;
    private OnDialogClickListener onDialogClickListener;
    RadioGroup rg1;
    private InputFilter[] filter;
    private RadioButton save, update;
    Context context;

    public DialogNameFrag2(Context context) {
        super(context);
        this.context = context;
    }

    public void setArg(String filename, int requestCode) {
        this.filename = filename;
        this.requestCode = requestCode;
    }

    public void setArg(String filename, int requestCode, int var) {
        this.filename = filename;
        this.requestCode = requestCode;
        variant = var;
    }
    public void setArg(String title, String filename, int requestCode) {
        this.title = title;
        this.filename = filename;
        this.requestCode = requestCode;
    }

    /**
     * The class meets the interface with an empty body; results go to the listener set through
     * setOnDialogClickListener, not here.
     */
    @Override
    public void onDialogResult(String inputName, int requestCode, int saveAsNew) {
    }
    public void setFilter(InputFilter[] filter) {
        this.filter = filter;
    }

    public void setInputType(int i) {
        inputType = i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is why the window setup
        // precedes building the content.
        context.setTheme(ru.obvador.foreman.R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(ru.obvador.foreman.R.layout.dialog_name);

        findViewById(ru.obvador.foreman.R.id.ok).setOnClickListener(this);
        findViewById(ru.obvador.foreman.R.id.cancel).setOnClickListener(this);
        rg1 = findViewById(R.id.var);
        save = findViewById(R.id.save);
        update = findViewById(R.id.update);

        TextView tvTitle = findViewById(ru.obvador.foreman.R.id.title);
        tvTitle.setText(title.isEmpty() ? context.getString(R.string.name) : title);

        Text = findViewById(ru.obvador.foreman.R.id.ET);
        Text.setText(filename);
        Text.setSelection(Text.length());
        // Without a caller-supplied filter, input is capped at 150 characters.
        Text.setFilters(filter == null ? Ft.string(150) : filter);
        if (inputType != -1)
            Text.setInputType(inputType);

        Text.requestFocus();
        // The keyboard Done action reaches the same ok() path as the OK button.
        Text.setOnEditorActionListener(click);

        if (variant == 1)
            rg1.setVisibility(View.VISIBLE);

        // Keeps the soft keyboard shown so the focused field can be typed into at once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    TextView.OnEditorActionListener click = (TextView v, int actionId, KeyEvent event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ok();
            return true;
        } else return false;
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ru.obvador.foreman.R.id.ok) {
            ok();
        } else if (id == ru.obvador.foreman.R.id.cancel) {
            dismiss();
        }
    }

    private void ok() {
        // Empty text shows a toast; text of only spaces passes this check but becomes empty after
        // trim, so no listener call and no toast.
        if (Text.getText().length()!=0) {
            String input;
            if (onDialogClickListener != null) {
                input = Text.getText().toString().trim();
                // The flag comes from the save button's checked state even when the radio group
                // stays hidden.
                if (!input.isEmpty())
                    onDialogClickListener.onDialogResult(input, requestCode, save.isChecked() ? 1 : 0);
            }
        } else
            ViewUtils.toastLong(context, R.string.error_no_value);
        // The dialog closes on every path, whether or not a value was delivered.
        dismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }
}
