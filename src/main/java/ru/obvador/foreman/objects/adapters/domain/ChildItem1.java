/*
 * Marks a row as a child by fixing its view type at 1.
 */
package ru.obvador.foreman.objects.adapters.domain;

import ru.obvador.foreman.smeta.db.MDSmeta;

public class ChildItem1 extends Item1 {
    public ChildItem1(MDSmeta md) {
        super(md, 1);
    }
}
