/*
 * Immutable pair: both fields are set once in the constructor and are only read through the
 * getters.
 */
package ru.obvador.foreman.objects.adapters;

/**
 * A menu entry: its caption and the activity it opens (Enum_obj.getArray()).
 */
public class MDMenu {
    private final String name;
    private final Class cls;

    public MDMenu(String name, Class cls) {
        this.name = name;
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public Class getCls() {
        return cls;
    }
}
