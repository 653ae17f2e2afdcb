/*
 * Stand-in for com.melnykov.fab.FloatingActionButton (the served 1.3.0 is built against the
 * pre-AndroidX RecyclerView). A round image button that hides while a list scrolls down and
 * shows again when it scrolls up. Only the members the app calls.
 */
package com.melnykov.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fill is fixed pink here and the XML attributes are not read for it, unlike the
        // library, which takes its colors from fab_colorNormal and related attributes.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFFF4081);
        setBackground(circle);
    }

    public void show() {
        animate().translationY(0);
    }

    public void hide() {
        animate().translationY(getHeight() + (getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                ? ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0));
    }

    public void attachToListView(@NonNull AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirst;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first > lastFirst) hide();
                else if (first < lastFirst) show();
                lastFirst = first;
            }
        });
    }

    public void attachToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0) hide();
                else if (dy < 0) show();
            }
        });
    }
}
