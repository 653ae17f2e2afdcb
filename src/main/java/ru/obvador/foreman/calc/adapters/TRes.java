/*
 * Immutable pair of caption and value strings, both fixed at construction and exposed only through
 * getters.
 */
package ru.obvador.foreman.calc.adapters;

/**
 * One line of a calculation result: a caption and its value. Gson stores it as {"name", "res"}
 * (MyCache, Cache1).
 */
public class TRes {
    private final String name;
    private final String res;

    public TRes(String name, String res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }
}
