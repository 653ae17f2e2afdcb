/*
 * Combines an editable field with a ListPopupWindow anchored below it. The popup's item click
 * writes the row's text into the field, closes the popup, and only then forwards the click to the
 * listener set by setOnItemClickListener. The list opens through showDropDown, which onTouchEvent
 * calls when a tap is released over the end drawable.
 */
package ru.obvador.foreman.tools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * An edit field with a drop-down list: the arrow at its end opens the list, a picked row puts
 * its text into the field, and the user may still type a value of their own.
 */
public class SpinnerET extends AppCompatEditText {

    final ListPopupWindow popup;
    /**
     * Optional; while it is null, a pick only changes the text.
     */
    AdapterView.OnItemClickListener listener;

    public SpinnerET(Context context) {
        this(context, null);
    }

    public SpinnerET(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SpinnerET(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        // Anchored to this field so that the list opens beneath it; as a modal popup it closes on
        // a touch outside.
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            // A String row is used as it is. Any other row is searched through text(view). If that
            // finds nothing, setText gets null, which a TextView shows as empty.
            setText(item instanceof CharSequence ? (CharSequence) item : text(view));
            popup.dismiss();
            // Runs after setText, so the listener already sees the new value in the field.
            if (listener != null) listener.onItemClick(parent, view, position, id);
        });
    }

    /** Any list adapter: a row that is no string gives the text of its first TextView. */
    public void setAdapter(ListAdapter adapter) {
        popup.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listener = l;
    }

    public void showDropDown() {
        popup.show();
    }

    /**
     * getTotalPaddingEnd covers the end padding plus the arrow drawable. With width 300 and a
     * total end padding of 60, a release at x 240 or more opens the list, and returning true
     * consumes that release.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the arrow (the end padding area) opens the list.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingEnd()) {
            showDropDown();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Searches depth-first and returns the first TextView's text even when it is empty; it gives
     * null only when the tree holds no TextView at all.
     */
    static CharSequence text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence t = text(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }
}
