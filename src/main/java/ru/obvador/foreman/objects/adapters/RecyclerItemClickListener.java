package ru.obvador.foreman.objects.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row tap listener of the notes list, under the name the objects screens import.
 */
public class RecyclerItemClickListener extends ru.obvador.foreman.notes.RecyclerItemClickListener {

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        super(context, recyclerView, itemClickListener);
    }
}
