/*
 * Holds one result line, a plain label and a styled Spanned value, under the Gson names "name" and
 * "res". MyAdapter reads name directly and res through getRes.
 */
package ru.obvador.foreman.calc.adapters;

import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

public class TypeRes {
    @SerializedName("name")
    String name;
    @SerializedName("res")
    Spanned res;


    public TypeRes(String name, Spanned res) {
        this.name = name;
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public Spanned getRes() {
        return res;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRes(Spanned res) {
        this.res = res;
    }
}
