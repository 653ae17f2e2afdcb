/*
 * Pairs a header row, with view type 0 from ParentItem1, with its own mutable list of Childs that
 * starts empty.
 */
package ru.obvador.foreman.objects.adapters.domain;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.smeta.db.MDSmeta;

/**
 * A group with all its rows, as DBObjects.list_est2 builds it.
 */
public class GrouptItem extends ParentItem1 {
    public List<Childs> children = new ArrayList<>();

    public GrouptItem(MDSmeta md) {
        super(md);
    }
}
