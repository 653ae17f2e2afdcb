/*
 * Holds a set of numeric amounts and text labels that Gson fills from JSON, each field from the
 * key named in its @SerializedName, which matches the field name. Values fall into npd and nds
 * groups plus sum and sum_total. Public getters expose them unchanged. Setters are
 * package-private, so only classes in this package can change a parsed object.
 */
package ru.obvador.foreman.tools.utils;

import com.google.gson.annotations.SerializedName;

public class TypeTaxes {
    /**
     * No field has an initialiser, so a JSON key that is absent leaves 0.0 in a double and null in
     * a String.
     */
    @SerializedName("npd_sum_job")
    double npd_sum_job;
    @SerializedName("npd_txt_job")
    String npd_txt_job;
    @SerializedName("npd_txt_job_full")
    String npd_txt_job_full;
    @SerializedName("npd_sum_mat")
    double npd_sum_mat;
    @SerializedName("npd_txt_mat")
    String npd_txt_mat;
    @SerializedName("npd_txt_mat_full")
    String npd_txt_mat_full;
    @SerializedName("npd")
    double npd;
    @SerializedName("npd_sum_act")
    double npd_sum_act;
    @SerializedName("npd_sum")
    double npd_sum;
    @SerializedName("nds")
    double nds;
    @SerializedName("nds_sum_act")
    double nds_sum_act;
    @SerializedName("nds_txt_act")
    String nds_txt_act;
    @SerializedName("nds_sum")
    double nds_sum;
    @SerializedName("nds_txt")
    String nds_txt;
    @SerializedName("sum")
    double sum;
    @SerializedName("sum_total")
    double sum_total;

    public double getNds() {
        return nds;
    }

    public double getNds_sum() {
        return nds_sum;
    }

    public String getNds_txt() {
        return nds_txt;
    }

    public double getNds_sum_act() {
        return nds_sum_act;
    }

    public String getNds_txt_act() {
        return nds_txt_act;
    }

    public double getNpd() {
        return npd;
    }

    public double getNpd_sum_job() {
        return npd_sum_job;
    }

    public double getNpd_sum_mat() {
        return npd_sum_mat;
    }

    public String getNpd_txt_job() {
        return npd_txt_job;
    }

    public String getNpd_txt_mat() {
        return npd_txt_mat;
    }

    public double getNpd_sum_act() {
        return npd_sum_act;
    }

    public String getNpd_txt_job_full() {
        return npd_txt_job_full;
    }

    public String getNpd_txt_mat_full() {
        return npd_txt_mat_full;
    }

    public double getNpd_sum() {
        return npd_sum;
    }

    public double getSum() {
        return sum;
    }

    /**
     * Returned as received; no method here computes sum_total from sum or from the npd and nds
     * amounts, so consistency depends on the JSON source.
     */
    public double getSum_total() {
        return sum_total;
    }

    /**
     * Each setter overwrites one field directly with no checks or recalculation, so changing an
     * amount leaves the related text labels and totals as they were.
     */
    void setNds(double nds) {
        this.nds = nds;
    }

    void setNds_sum(double nds_sum) {
        this.nds_sum = nds_sum;
    }

    void setNds_txt(String nds_txt) {
        this.nds_txt = nds_txt;
    }

    void setNds_sum_act(double nds_sum_act) {
        this.nds_sum_act = nds_sum_act;
    }

    void setNds_txt_act(String nds_txt_act) {
        this.nds_txt_act = nds_txt_act;

    }
    void setNpd(double npd) {
        this.npd = npd;
    }


    void setNpd_sum_job(double npd_sum_job) {
        this.npd_sum_job = npd_sum_job;
    }

    void setNpd_sum_mat(double npd_sum_mat) {
        this.npd_sum_mat = npd_sum_mat;
    }

    void setNpd_txt_job(String npd_txt_job) {
        this.npd_txt_job = npd_txt_job;
    }

    void setNpd_txt_mat(String npd_txt_mat) {
        this.npd_txt_mat = npd_txt_mat;
    }

    void setNpd_sum_act(double npd_sum_act) {
        this.npd_sum_act = npd_sum_act;
    }

    void setNpd_txt_job_full(String npd_txt_job_full) {
        this.npd_txt_job_full = npd_txt_job_full;
    }

    void setNpd_txt_mat_full(String npd_txt_mat_full) {
        this.npd_txt_mat_full = npd_txt_mat_full;
    }

    void setNpd_sum(double npd_sum) {
        this.npd_sum = npd_sum;
    }

    void setSum(double sum) {
        this.sum = sum;
    }

    void setSum_total(double sum_total) {
        this.sum_total = sum_total;
    }
}
