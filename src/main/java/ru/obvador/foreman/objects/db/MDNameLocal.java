/*
 * Serializable record for a named entry linked to a main entry and to an object. It holds
 * position, date, name, object text, ratios, pay, currency conversion settings, archive and
 * visibility flags, payments, client, contractor and note. Five constructors fill different
 * subsets, and any field left out keeps zero or null. id and pos are the only fields that can
 * change after construction, through their setters. The contractor is kept as text here, while
 * MDMain keeps a numeric contractor_id.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDNameLocal implements Serializable {

    private long id, date, main_id, client, object_id;
    private int pos;
    private String name;
    /**
     * The job ratio is stored in ratio and read back through getRatio_job.
     */
    private double ratio, ratio_mat, currency_rate;
    private int pay, conversion, currency, archive, ratio_job_vis, ratio_mat_vis;
    private String object, contractor, note, payments;

    /**
     * Leaves pos at zero, along with the ratios, pay, currency fields, archive, visibility flags,
     * contractor and payments.
     */
    public MDNameLocal(long id, long date, String name, String object, long client, String note, long main_id, long object_id) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.object = object;
        this.client = client;
        this.note = note;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    /**
     * Differs from the previous constructor only by also setting pos.
     */
    public MDNameLocal(long id, int pos, long date, String name, String object, long client, String note, long main_id, long object_id) {
        this.id = id;
        this.pos = pos;
        this.date = date;
        this.name = name;
        this.object = object;
        this.client = client;
        this.note = note;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    /**
     * This constructor does not set pos, so it stays zero until setPos is called.
     */
    public MDNameLocal(long id, long date, String name, double ratio, double ratio_mat, int pay, String object, long client,
                       String contractor, String note, int conversion, double currency_rate, int currency, int archive, int ratio_job_vis,
                       int ratio_mat_vis, String payments, long main_id, long object_id) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.ratio = ratio;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.object = object;
        this.client = client;
        this.contractor = contractor;
        this.note = note;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
        this.archive = archive;
        this.ratio_job_vis = ratio_job_vis;
        this.ratio_mat_vis = ratio_mat_vis;
        this.payments = payments;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    /**
     * Minimal form with only the id, name and object text; client, main_id and object_id stay
     * zero.
     */
    public MDNameLocal(long id, String name, String object) {
        this.id = id;
        this.name = name;
        this.object = object;
    }

    /**
     * Sets the position and the links but no date, object text or note, so those stay zero or
     * null.
     */
    public MDNameLocal(long id, int pos, String name, long client, long main_id, long object_id) {
        this.id = id;
        this.pos = pos;
        this.name = name;
        this.client = client;
        this.main_id = main_id;
        this.object_id = object_id;
    }

    public long getID() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public double getRatio_job() {
        return ratio;
    }

    public double getRatio_mat() {
        return ratio_mat;
    }

    public int getPay() {
        return pay;
    }

    public String getObject() {
        return object;
    }

    public long getClient() {
        return client;
    }

    public String getContractor() {
        return contractor;
    }

    public String getNote() {
        return note;
    }

    public int getConversion() {
        return conversion;
    }

    public double getCurrency_rate() {
        return currency_rate;
    }

    public int getCurrency() {
        return currency;
    }

    public int getArchive() {
        return archive;
    }

    public int getRatio_job_vis() {
        return ratio_job_vis;
    }

    public int getRatio_mat_vis() {
        return ratio_mat_vis;
    }

    public String getPayments() {
        return payments;
    }

    public long getMain_id() {
        return main_id;
    }

    public long getObject_id() {
        return object_id;
    }

    /**
     * One of only two mutators, so a record built before an id is known can receive one later.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Allows the position to be changed after construction, for example when the entries are
     * reordered.
     */
    public void setPos(int pos) { this.pos = pos;
    }
}
