/*
 * Fixes view type 0 for headers; both state fields are public and mutable, and childItems is an
 * empty list of ChildItem1, not of Childs.
 */
package ru.obvador.foreman.objects.adapters.domain;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.smeta.db.MDSmeta;

/**
 * Group header. It starts expanded; while collapsed its children are kept in childItems.
 */
public class ParentItem1 extends Item1 {
    public boolean isChildViewExpanded = true;
    public List<ChildItem1> childItems = new ArrayList<>();

    public ParentItem1(MDSmeta md) {
        super(md, 0);
    }
}
