/*
 * Holds contractor settings, readable through getters and serializable. They include an optional
 * logo as raw bytes, two price-list name strings, and the contractor's name, address, email, up to
 * three phones and website. Two constructors cover different field sets: one carries an id with
 * contact fields only, and the other carries the logo and price names but no id. Whatever a
 * constructor skips keeps its default of null or 0.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDPrefs implements Serializable {

    /**
     * Set only by the first constructor.
     */
    private long id;
    private byte[] logo;
    private String name_price_job;
    private String name_price_mat;
    private String contractor;
    private String contractor_address;
    private String contractor_email;
    private String contractor_phone1;
    private String contractor_phone2;
    private String contractor_phone3;
    private String contractor_website;

    /**
     * Form with id and contact details, so getLogo, getName_price_job and getName_price_mat return
     * null for objects built here.
     */
    public MDPrefs(long id, String contractor, String contractor_address, String contractor_email, String contractor_phone1,
                   String contractor_phone2, String contractor_phone3, String contractor_website) {
        this.id = id;
        this.contractor = contractor;
        this.contractor_address = contractor_address;
        this.contractor_email = contractor_email;
        this.contractor_phone1 = contractor_phone1;
        this.contractor_phone2 = contractor_phone2;
        this.contractor_phone3 = contractor_phone3;
        this.contractor_website = contractor_website;
    }

    /**
     * Form without an id, so getID returns 0. The logo is stored as the given array reference, not
     * a copy, so later writes to that array are visible through getLogo.
     */
    public MDPrefs(byte[] logo, String name_price_job, String name_price_mat, String contractor,
                   String contractor_address, String contractor_email, String contractor_phone1, String contractor_phone2,
                   String contractor_phone3, String contractor_website) {
        this.logo = logo;
        this.name_price_job = name_price_job;
        this.name_price_mat = name_price_mat;
        this.contractor = contractor;
        this.contractor_address = contractor_address;
        this.contractor_email = contractor_email;
        this.contractor_phone1 = contractor_phone1;
        this.contractor_phone2 = contractor_phone2;
        this.contractor_phone3 = contractor_phone3;
        this.contractor_website = contractor_website;
    }

    public long getID() {
        return id;
    }

    public byte[] getLogo() {
        return logo;
    }

    public String getName_price_job() {
        return name_price_job;
    }

    public String getName_price_mat() {
        return name_price_mat;
    }

    public String getContractor() {
        return contractor;
    }

    public String getContractor_address() {
        return contractor_address;
    }

    public String getContractor_email() {
        return contractor_email;
    }

    public String getContractor_phone1() {
        return contractor_phone1;
    }

    public String getContractor_phone2() {
        return contractor_phone2;
    }

    public String getContractor_phone3() {
        return contractor_phone3;
    }

    public String getContractor_website() {
        return contractor_website;
    }
}
