/*
 * Holds one named record's header data. That data covers timestamps stored as long values, a name,
 * an object description, links to a client and a contractor by id, and a note. It also covers job
 * and material ratio factors, several int settings, currency conversion values, an archive value,
 * two visibility ints, a payments string and an object id. Four constructors each fill a different
 * subset, and every field a constructor skips keeps Java's default of 0, 0.0f or null, so what a
 * getter returns depends on which constructor built the object. No setters exist, so changing a
 * value means building a new instance.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDName implements Serializable {

    private long id;
    private long main_id;
    private long date;
    private long date_start;
    private long date_end;
    private String name;
    private String object;
    private long client_id;
    private long contractor_id;
    private String note;
    private float ratio_job;
    private float ratio_mat;
    private int pay;
    private int nds_var;
    private int npd_var;
    private int npd_l_var;
    private int conversion;
    private float currency_rate;
    private int currency;
    private int archive;
    private int ratio_job_vis;
    private int ratio_mat_vis;
    private String payments;
    private long object_id;

    /**
     * Descriptive form with dates, name, object, client, contractor and note, while ratios, pay,
     * currency values and the other int settings stay 0 and payments stays null.
     */
    public MDName(long id, long date, long date_start, long date_end, String name, String object, long client_id, long contractor_id, String note) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.name = name;
        this.object = object;
        this.client_id = client_id;
        this.contractor_id = contractor_id;
        this.note = note;
    }

    /**
     * Short form with ratios and pay; getDate_start and getDate_end return 0, and getObject and
     * getNote return null for objects built here.
     */
    public MDName(long id, long date, String name, float ratio_job, float ratio_mat, int pay, long client_id, long contractor_id) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.ratio_job = ratio_job;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.client_id = client_id;
        this.contractor_id = contractor_id;
    }

    /**
     * Fullest form. Its argument order differs from the field order: nds_var, npd_var and
     * npd_l_var follow pay, and object comes only after them. Because many neighbouring parameters
     * share a type, callers must match positions exactly, or values land in the wrong field
     * without any compile error.
     */
    public MDName(long id, long date, long date_start, long date_end, String name, float ratio_job, float ratio_mat, int pay,
    int nds_var, int npd_var, int npd_l_var, String object, long client_id, long contractor_id, String note,
                  int conversion, float currency_rate, int currency, int archive, int ratio_job_vis, int ratio_mat_vis, String payments, long object_id) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.name = name;
        this.ratio_job = ratio_job;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.nds_var = nds_var;
        this.npd_var = npd_var;
        this.npd_l_var = npd_l_var;
        this.object = object;
        this.client_id = client_id;
        this.contractor_id = contractor_id;
        this.note = note;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
        this.archive = archive;
        this.ratio_job_vis = ratio_job_vis;
        this.ratio_mat_vis = ratio_mat_vis;
        this.payments = payments;
        this.object_id = object_id;

    }

    /**
     * Carries only the id and the three currency values, with conv stored as conversion, so the
     * name, dates and ids read back as null or 0.
     */
    public MDName(long id, int conv, float currency_rate, int currency) {
        this.id = id;
        this.conversion = conv;
        this.currency_rate = currency_rate;
        this.currency = currency;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public long getDate_start() {
        return date_start;
    }

    public long getDate_end() {
        return date_end;
    }

    public String getName() {
        return name;
    }

    public float getRatio_job() {
        return ratio_job;
    }

    public float getRatio_mat() {
        return ratio_mat;
    }

    public int getPay() {
        return pay;
    }

    public int getNDS_var() {
        return nds_var;
    }

    public int getNPD_var() {
        return npd_var;
    }

    public int getNpd_l_var() {
        return npd_l_var;
    }

    public String getObject() {
        return object;
    }

    public long getClientID() {return client_id;}

    public long getContractor_id() {return contractor_id;}

    public String getNote() {
        return note;
    }

    public int getConversion() {return conversion;}

    public float getCurrency_rate() {return currency_rate;}

    public int getCurrency() {return currency;}

    public int getArchive() {return archive;}

    public int getRatio_job_vis() {return ratio_job_vis; }

    public int getRatio_mat_vis() {return ratio_mat_vis; }

    public String getPayments() {return payments; }

    public long getMain_id() {return main_id;}

    public long getObject_id() { return object_id; }
}
