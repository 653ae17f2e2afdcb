/*
 * Serializable record for a main entry: its dates, number, name, job and material ratios, pay and
 * tax variants, currency conversion settings, archive flag, payments text, client, contractor and
 * owning object ids. Three constructors fill different subsets of these fields, and every field
 * left out keeps its Java default of zero or null. Only getters are exposed, so values are fixed
 * at construction. Callers must use the constructor that fills the fields they will later read.
 */
package ru.obvador.foreman.objects.db;

import java.io.Serializable;

public class MDMain implements Serializable {

    private long id;
    private long date, date_start, date_end;
    private int num;
    private String name;
    private double ratio_job, ratio_mat, currency_rate;
    private int pay, conversion, currency, archive;
    private long client, contractor_id;
    private int nds_var, npd_var, npd_l_var;
    private String payments;
    private long object_id;

    private String note;

    /**
     * Sets identity, dates, name, links and note only, leaving the ratios, pay, tax variants,
     * conversion, currency rate, archive and payments at zero or null.
     */
    public MDMain(long id, long date, long date_start, long date_end, int num, String name, long client, long contractor_id, String note, long object_id) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.num = num;
        this.name = name;
        this.client = client;
        this.contractor_id = contractor_id;
        this.note = note;
        this.object_id = object_id;
    }

    /**
     * The argument order differs from the field declaration order: the tax variants come before
     * client and contractor_id, and conversion comes after note. Positional callers must follow
     * this signature exactly, because swapping two arguments of the same type compiles without
     * error.
     */
    public MDMain(long id, long date, long date_start, long date_end, int num, String name, double ratio_job, double ratio_mat, int pay,
                  int nds_var, int npd_var, int npd_l_var, long client, long contractor_id, String note,
                  int conversion, double currency_rate, int currency, int archive, String payments, long object_id) {
        this.id = id;
        this.date = date;
        this.date_start = date_start;
        this.date_end = date_end;
        this.num = num;
        this.name = name;
        this.ratio_job = ratio_job;
        this.ratio_mat = ratio_mat;
        this.pay = pay;
        this.nds_var = nds_var;
        this.npd_var = npd_var;
        this.npd_l_var = npd_l_var;
        this.client = client;
        this.contractor_id = contractor_id;
        this.note = note;
        this.conversion = conversion;
        this.currency_rate = currency_rate;
        this.currency = currency;
        this.archive = archive;
        this.payments = payments;
        this.object_id = object_id;
    }

    /**
     * Carries only the id and the currency conversion fields. Dates, name, note, payments and all
     * link ids stay zero or null.
     */
    public MDMain(long id, int conversion, double currency_rate, int currency) {
        this.id = id;
        this.conversion = conversion;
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

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public double getRatio_job() {
        return ratio_job;
    }

    public double getRatio_mat() {
        return ratio_mat;
    }

    public int getPay() {
        return pay;
    }

    /**
     * Returns nds_var.
     */
    public int getNDS_var() {
        return nds_var;
    }

    /**
     * Returns npd_var.
     */
    public int getNPD_var() {
        return npd_var;
    }

    public int getNpd_l_var() {
        return npd_l_var;
    }

    public long getClient() {
        return client;
    }

    public long getContractor_id() {
        return contractor_id;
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

    public String getPayments() {
        return payments;
    }

    public long getObject_id() {
        return object_id;
    }

}
