/*
 * Carries one contractor row and is Serializable, so it can travel in Intent extras or a Bundle.
 * Both constructors set the id and name, and the full one also sets the contact fields. All fields
 * have only getters, so a built object is not changed through this class.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

/**
 * Row holder for one contractor (the Contractors table); the short constructor leaves the
 * address, e-mail, phones and web site null.
 */
public class MDContractor implements Serializable {

    /**
     * Key of the row. Details writes it to the estimate as its contractor.
     */
    private long id;
    private String name;
    private String address;
    private String email;
    private String phone1;
    private String phone2;
    private String phone3;
    private String web_site;

    public MDContractor(long id, String name, String address, String email, String phone1,
                        String phone2, String phone3, String web_site) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.email = email;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.web_site = web_site;
    }

    public MDContractor(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getWeb_site() {
        return web_site;
    }
}
