/*
 * Base of the header and child row types; both fields are public and mutable, and each subclass
 * fixes viewType.
 */
package ru.obvador.foreman.objects.adapters.domain;

import ru.obvador.foreman.smeta.db.MDSmeta;

/**
 * One row of the flat expandable list: the estimate record and its view type (0 parent, 1 child).
 */
public class Item1 {
    public MDSmeta md;
    public int viewType;

    public Item1(MDSmeta md, int viewType) {
        this.md = md;
        this.viewType = viewType;
    }
}
