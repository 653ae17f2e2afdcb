/*
 * Adds nothing to ChildItem1; it is the element type of GrouptItem.children.
 */
package ru.obvador.foreman.objects.adapters.domain;

import ru.obvador.foreman.smeta.db.MDSmeta;

public class Childs extends ChildItem1 {
    public Childs(MDSmeta md) {
        super(md);
    }
}
