/*
 * Builds plain-text reports for one estimate from DBSmeta rows and passes each one to
 * FileUtil.sendText with a localized title. Each public method opens its own DBSmeta and builds a
 * jobs section and a materials section in separate StringBuilders. It then appends the totals and
 * tax lines to the materials builder, so they print after both sections, and closes the database
 * at the end. A section is skipped when its flag is false or its row list is empty. Rows are
 * rendered by tag, and the running BigDecimal totals grow by each row's getSum() and, when a ratio
 * text exists, by the MoneyCalc surcharge before taxes are taken.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.MoneyCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.TypeTaxes;

/**
 * Holds only static report builders with no shared mutable state; each call reads the database
 * afresh and builds its text from scratch.
 */
public class TextUtil {
    /**
     * Section keys passed to DBSmeta list queries and RatioText to select the jobs side of an
     * estimate; tab_MAT below selects the materials side.
     */
    static final String tab_JOB="Smeta";
    static final String tab_MAT="Materials";

    /**
     * Appends str and one line break, so each call adds one line unless str itself holds line
     * breaks, as element text does when notes are on; a null str is written by StringBuilder as
     * the text null.
     */
    private static void addTxt(StringBuilder txt, String str) {
        txt.append(str).append("\n");
    }

    /**
     * Sends the full estimate: every job and material row of est with quantity, price and sum,
     * then the estimate total and tax lines, and when pay is set, the received prepayment and the
     * balance. The job and mat flags choose the sections and are also passed to EstUtil.taxes_est,
     * which supplies the grand total here instead of the running sums.
     */
    public static void SendEst(Context c, long est, boolean job, boolean mat, boolean pay, boolean notes) {
        DBSmeta db = new DBSmeta(c);
        StringBuilder txt = new StringBuilder();
        BigDecimal job_bd = BigDecimal.ZERO, mat_bd = BigDecimal.ZERO;
        // Currency text appended after every money figure in this report.
        String cur = db.Cur(est);

        ArrayList<MDSmeta> list_smJobs = new ArrayList<>(db.out_list_est(est, tab_JOB));

        StringBuilder txJ = new StringBuilder();
        // The object name line is written even when the jobs section is skipped, so the report
        // always opens with it.
        addTxt(txJ, String.format("%s: %s", c.getString(R.string.object), db.selectName(est).getName()));
        // Uses the non-short-circuit &, which gives the same result as && here; the section is
        // built only when rows exist and job is true.
        if (list_smJobs.size() != 0 & job) {
            addTxt(txJ, c.getString(R.string.smeta_job));
            for (MDSmeta row : list_smJobs) {
                switch (row.getTag()) {
                    // An element line holds count, text, quantity with measure, price, and
                    // getSum() in that order, e.g. count 3, quantity 20 m2, price 150; with notes
                    // the note follows the text after a line break, before the quantity part.
                    case "element":
                        addTxt(txJ, String.format("%s. %s - %s %s * %s %s = %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    // Item rows print only their heading text from getItem().
                    case "item":
                        addTxt(txJ, row.getItem());
                        break;
                    // Sum rows print their subtotal from getSumItem(), not from getSum().
                    case "sum":
                        addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                // Runs for every row whatever its tag, so the section total is the sum of getSum()
                // over all rows returned for the estimate.
                job_bd = job_bd.add(BigD.big(row.getSum()));
            }
            // An empty RatioText is taken as no surcharge for this section, so only the plain
            // total line prints.
            if (db.RatioText(tab_JOB, est).equals("")) {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
            } else {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
                // MoneyCalc gets the section total and the estimate's job ratio;
                // getPercentageRatio() gives the surcharge amount printed after the ratio label.
                MoneyCalc ratio_j = new MoneyCalc(job_bd, BigD.big(db.selectName(est).getRatio_job()));
                addTxt(txJ, String.format("%s = %s %s", db.RatioText(tab_JOB, est), NF.fin(ratio_j.getPercentageRatio().doubleValue()), cur));
                // Example: a total of 1000 and a surcharge of 100 print 1000, then 100, then an
                // all-sum of 1100.
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(job_bd.add(ratio_j.getPercentageRatio()).doubleValue()), cur));
                // job_bd now includes the surcharge, e.g. 1100 in the example above.
                job_bd = job_bd.add(ratio_j.getPercentageRatio());
            }
            // Two blank lines separate the jobs block from what follows.
            txJ.append("\n\n");
        }
        // Materials are built the same way as jobs, using tab_MAT and the estimate's materials
        // ratio.
        ArrayList<MDSmeta> list_smMaterials = new ArrayList<>(db.out_list_est(est, tab_MAT));
        StringBuilder txM = new StringBuilder();
        if (list_smMaterials.size() != 0 & mat) {
            addTxt(txM, c.getString(R.string.materials_title));
            for (MDSmeta row : list_smMaterials) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txM, String.format("%s. %s - %s %s * %s %s = %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txM, row.getItem());
                        break;
                    case "sum":
                        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                mat_bd = mat_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_MAT, est).equals("")) {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
            } else {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
                // Uses getRatio_mat, so materials can carry a different surcharge from jobs.
                MoneyCalc ratio_m = new MoneyCalc(mat_bd, BigD.big(db.selectName(est).getRatio_mat()));
                addTxt(txM, String.format("%s = %s %s", db.RatioText(tab_MAT, est), NF.fin(ratio_m.getPercentageRatio().doubleValue()), cur));
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(mat_bd.add(ratio_m.getPercentageRatio()).doubleValue()), cur));
                mat_bd = mat_bd.add(ratio_m.getPercentageRatio());
            }
            txM.append("\n\n");
        }

        // What is received, also when it covers the whole estimate.
        double prepay = db.sum_prepay(est);


        // In this report taxes come from the job and mat flags rather than from the computed sums;
        // tax.getSum_total() is the estimate total printed below and the base of the balance.
        TypeTaxes tax = EstUtil.taxes_est(est, job, mat);

        double nds = tax.getNds_sum();
        double npd = tax.getNpd_sum();
        String nds_txt = tax.getNds_txt();
        String npd_txt_job_full = tax.getNpd_txt_job_full();
        double sum_otchet = tax.getSum_total();
        // totals follow the materials section
        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.estimate_sum), NF.fin(sum_otchet), cur));
        // Tax lines arrive as ready text; an empty string means that tax line is left out.
        if (!nds_txt.isEmpty()) {
            addTxt(txM, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            addTxt(txM, npd_txt_job_full);
        }

        // Example: an estimate total of 5000 and a prepayment of 2000 give 3000 to pay; a
        // prepayment above the total gives a negative balance.
        if (pay) {
            txM.append("\n");
            addTxt(txM, String.format("%s: %s %s", c.getString(R.string.receive), NF.fin(prepay), cur));
            addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_to_pay), NF.fin(tax.getSum_total() - prepay), cur));
        }

        // Jobs go first, then materials together with the totals; the trailing blank lines pad the
        // end of the message.
        txt.append(txJ);
        txt.append(txM).append("\n\n");
        txt.append("\n\n");
        // Passes the text and the localized title to FileUtil.sendText; the database is closed
        // only after this call returns.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.smeta_));
        db.close();
    }


    /**
     * Builds an act for the period from start to finish: rows come from akt_list_job and
     * akt_list_mat filtered by those dates, and type_akt is only printed as the act date. Unlike
     * SendEst, the act total is computed here as jobs plus materials plus both tax amounts.
     */
    public static void SendAkt(Context c, long est, boolean job, boolean mat, Date type_akt, Date start, Date finish, boolean pay, boolean notes) {
        DBSmeta db = new DBSmeta(c);
        BigDecimal job_bd = BigDecimal.ZERO;
        BigDecimal mat_bd = BigDecimal.ZERO;
        StringBuilder txt = new StringBuilder();
        String cur = db.Cur(est);
        StringBuilder txJ = new StringBuilder();

        addTxt(txJ, c.getString(R.string.akt_kc2));
        // All three dates are formatted with the day-month-year formatter from PrefsUtil.
        addTxt(txJ, c.getString(R.string.from) + " " + PrefsUtil.sdf_d_m_y().format(type_akt));
        addTxt(txJ, String.format("%s %s %s %s", c.getString(R.string.with), PrefsUtil.sdf_d_m_y().format(start), c.getString(R.string.by), PrefsUtil.sdf_d_m_y().format(finish)));
        addTxt(txJ, String.format("%s: %s", c.getString(R.string.object), db.selectName(est).getName()));
        // Dates are passed as milliseconds since the epoch; akt_list_job decides which rows fall
        // inside the range.
        ArrayList<MDSmeta> list_smJobs = new ArrayList<>(db.akt_list_job(est, start.getTime(), finish.getTime()));
        if (list_smJobs.size() != 0 & job) {
            addTxt(txJ, c.getString(R.string.jobs));
            for (MDSmeta row : list_smJobs) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txJ, String.format("%s. %s - %s %s * %s %s = %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txJ, row.getItem());
                        break;
                    case "sum":
                        addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                job_bd = job_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_JOB, est).equals("")) {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
            } else {
                // Building MoneyCalc before the total line does not change the output; the printed
                // lines match SendEst.
                MoneyCalc ratio_j = new MoneyCalc(job_bd, BigD.big(db.selectName(est).getRatio_job()));
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
                addTxt(txJ, String.format("%s = %s %s", db.RatioText(tab_JOB, est), NF.fin(ratio_j.getPercentageRatio().doubleValue()), cur));
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(job_bd.add(ratio_j.getPercentageRatio()).doubleValue()), cur));
                // Keeping the surcharge in job_bd matters here, because job_bd feeds taxes_est and
                // the act total below.
                job_bd = job_bd.add(ratio_j.getPercentageRatio());
            }
            txJ.append("\n\n");
        }


        // Materials use the same date range through akt_list_mat.
        ArrayList<MDSmeta> list_smMaterials = new ArrayList<>(db.akt_list_mat(est, start.getTime(), finish.getTime()));
        StringBuilder txM = new StringBuilder();
        if (list_smMaterials.size() != 0 & mat) {
            addTxt(txM, c.getString(R.string.materials));
            for (MDSmeta row : list_smMaterials) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txM, String.format("%s. %s - %s %s * %s %s = %s %s", row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txM, row.getItem());
                        break;
                    case "sum":
                        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                mat_bd = mat_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_MAT, est).equals("")) {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
            } else {
                MoneyCalc ratio_m = new MoneyCalc(mat_bd, BigD.big(db.selectName(est).getRatio_mat()));
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
                addTxt(txM, String.format("%s = %s %s", db.RatioText(tab_MAT, est), NF.fin(ratio_m.getPercentageRatio().doubleValue()), cur));
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(mat_bd.add(ratio_m.getPercentageRatio()).doubleValue()), cur));
                mat_bd = mat_bd.add(ratio_m.getPercentageRatio());
            }
            txM.append("\n\n");
        }


        // Taxes are computed from the section totals including surcharges; a skipped or empty
        // section contributes zero.
        TypeTaxes tax = EstUtil.taxes_est(est, job_bd.doubleValue(), mat_bd.doubleValue());
        double nds = tax.getNds_sum();
        double npd = tax.getNpd_sum();
        String nds_txt = tax.getNds_txt();
        String npd_txt_all = tax.getNpd_txt_job_full();
        // Example: jobs 1000, materials 500, nds 300 and npd 0 give an act total of 1800; the
        // parts are added as BigDecimal and converted to double once.
        double sum_akt = job_bd.add(mat_bd).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue();

        // totals follow the materials section
        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_to_akt), NF.fin(sum_akt), cur));
        if (!nds_txt.isEmpty()) {
            addTxt(txM, nds_txt);
        }
        if (!npd_txt_all.isEmpty()) {
            addTxt(txM, npd_txt_all);
        }

        // The prepayment is read only when pay is set, and sum_prepay takes only est, with no
        // dates.
        if (pay) {
            double prepay = db.sum_prepay(est);
            addTxt(txM, String.format("%s: %s %s", c.getString(R.string.receive), NF.fin(prepay), cur));
            // Example: an act total of 1800 with a prepayment of 500 gives 1300 to pay.
            addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_to_pay), NF.fin(sum_akt - prepay), cur));
        }
        txt.append(txJ);
        txt.append(txM).append("\n\n");
        txt.append("\n\n");
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.akt_));
        db.close();
    }


    /**
     * Volume list: rows from out_list_list for the given type, showing only count, text, quantity
     * and measure, with no prices, currency, totals or taxes; type is passed to the query
     * unchanged.
     */
    public static void ListVol(Context c, long est, boolean job, boolean mat, int type, boolean notes) {
        DBSmeta db = new DBSmeta(c);
        StringBuilder txt = new StringBuilder();

        ArrayList<MDSmeta> list_smJobs = new ArrayList<>(db.out_list_list(tab_JOB, est, type));


        StringBuilder txJ = new StringBuilder();
        addTxt(txJ, c.getString(R.string.list));
        // This object line separates label and name with a space, not a colon.
        addTxt(txJ, String.format("%s %s", c.getString(R.string.object), db.selectName(est).getName()));
        if (list_smJobs.size() != 0 & job) {
            addTxt(txJ, c.getString(R.string.jobs));
            for (MDSmeta row : list_smJobs) {
                // There is no sum case, so subtotal rows and any other tag produce no output in
                // this list.
                switch (row.getTag()) {
                    case "element":
                        addTxt(txJ, String.format("%s. %s - %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                        ));
                        break;
                    case "item":
                        addTxt(txJ, row.getItem());
                        break;
                }
            }
            txJ.append("\n\n");
        }
        ArrayList<MDSmeta> list_smMaterials = new ArrayList<>(db.out_list_list(tab_MAT, est, type));
        StringBuilder txM = new StringBuilder();
        if (list_smMaterials.size() != 0 & mat) {
            addTxt(txM, c.getString(R.string.materials));
            for (MDSmeta row : list_smMaterials) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txM, String.format("%s. %s - %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                        ));
                        break;
                    case "item":
                        addTxt(txM, row.getItem());
                        break;
                }
            }
            txM.append("\n\n");
        }
        txt.append(txJ);
        txt.append(txM).append("\n\n");
        // Titled with R.string.list, the same title as the other list reports.
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db.close();
    }


    /**
     * Sum list: like ListVol, but each element shows its sum in currency instead of quantity.
     * Totals, surcharges and taxes follow as in SendAkt, without payment lines.
     */
    public static void ListSum(Context c, long est, boolean job, boolean mat, int type, boolean notes) {
        DBSmeta db = new DBSmeta(c);
        StringBuilder txt = new StringBuilder();
        BigDecimal job_bd = BigDecimal.ZERO, mat_bd = BigDecimal.ZERO;
        String cur = db.Cur(est);
        ArrayList<MDSmeta> list_smJobs = new ArrayList<>(db.out_list_list(tab_JOB, est, type));

        StringBuilder txJ = new StringBuilder();
        addTxt(txJ, c.getString(R.string.list));
        addTxt(txJ, String.format("%s %s", c.getString(R.string.object), db.selectName(est).getName()));
        if (list_smJobs.size() != 0 & job) {
            addTxt(txJ, c.getString(R.string.jobs));
            for (MDSmeta row : list_smJobs) {
                switch (row.getTag()) {
                    // The element line is count, text, sum and currency; quantity, measure and
                    // price are not shown.
                    case "element":
                        addTxt(txJ, String.format("%s. %s - %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txJ, row.getItem());
                        break;
                }
                // Totals include every row's getSum(), even though sum rows are not printed in
                // this report.
                job_bd = job_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_JOB, est).equals("")) {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
            } else {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
                MoneyCalc ratio_j = new MoneyCalc(job_bd, BigD.big(db.selectName(est).getRatio_job()));
                addTxt(txJ, String.format("%s = %s %s", db.RatioText(tab_JOB, est), NF.fin(ratio_j.getPercentageRatio().doubleValue()), cur));
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(job_bd.add(ratio_j.getPercentageRatio()).doubleValue()), cur));
                job_bd = job_bd.add(ratio_j.getPercentageRatio());
            }
            txJ.append("\n\n");
        }
        ArrayList<MDSmeta> list_smMaterials = new ArrayList<>(db.out_list_list(tab_MAT, est, type));
        StringBuilder txM = new StringBuilder();
        if (list_smMaterials.size() != 0 & mat) {
            addTxt(txM, c.getString(R.string.materials));
            for (MDSmeta row : list_smMaterials) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txM, String.format("%s. %s - %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txM, row.getItem());
                        break;
                }
                mat_bd = mat_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_MAT, est).equals("")) {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
            } else {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
                MoneyCalc ratio_m = new MoneyCalc(mat_bd, BigD.big(db.selectName(est).getRatio_mat()));
                addTxt(txM, String.format("%s = %s %s", db.RatioText(tab_MAT, est), NF.fin(ratio_m.getPercentageRatio().doubleValue()), cur));
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(mat_bd.add(ratio_m.getPercentageRatio()).doubleValue()), cur));
                mat_bd = mat_bd.add(ratio_m.getPercentageRatio());
            }
            txM.append("\n\n");
        }

        // The tax base is the running totals including surcharges, as in SendAkt.
        TypeTaxes tax = EstUtil.taxes_est(est, job_bd.doubleValue(), mat_bd.doubleValue());
        double nds = tax.getNds_sum();
        double npd = tax.getNpd_sum();
        String nds_txt = tax.getNds_txt();
        String npd_txt_all = tax.getNpd_txt_job_full();
        // The grand total adds jobs, materials and both tax amounts, e.g. 2000 + 0 + 400 + 0 =
        // 2400 when materials are off.
        double sum_akt = job_bd.add(mat_bd).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue();

        // totals follow the materials section
        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all), NF.fin(sum_akt), cur));
        if (!nds_txt.isEmpty()) {
            addTxt(txM, nds_txt);
        }
        if (!npd_txt_all.isEmpty()) {
            addTxt(txM, npd_txt_all);
        }

        txt.append(txJ);
        txt.append(txM).append("\n\n");
        txt.append("\n\n");
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db.close();
    }

    /**
     * Full list: applies SendEst's priced row layout to out_list_list rows of the given type,
     * computes totals like SendAkt, and prints no payment lines.
     */
    public static void ListAll(Context c, long est, boolean job, boolean mat, int type, boolean notes) {
        DBSmeta db = new DBSmeta(c);
        StringBuilder txt = new StringBuilder();
        BigDecimal job_bd = BigDecimal.ZERO, mat_bd = BigDecimal.ZERO;
        String cur = db.Cur(est);

        ArrayList<MDSmeta> list_smJobs = new ArrayList<>(db.out_list_list(tab_JOB, est, type));

        StringBuilder txJ = new StringBuilder();
        addTxt(txJ, c.getString(R.string.list));
        // Here the object line uses a colon, matching SendEst.
        addTxt(txJ, String.format("%s: %s", c.getString(R.string.object), db.selectName(est).getName()));
        if (list_smJobs.size() != 0 & job) {
            addTxt(txJ, c.getString(R.string.jobs));
            for (MDSmeta row : list_smJobs) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txJ, String.format("%s. %s - %s %s * %s %s = %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txJ, row.getItem());
                        break;
                    case "sum":
                        addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                job_bd = job_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_JOB, est).equals("")) {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
            } else {
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(job_bd.doubleValue()), cur));
                MoneyCalc ratio_j = new MoneyCalc(job_bd, BigD.big(db.selectName(est).getRatio_job()));
                addTxt(txJ, String.format("%s = %s %s", db.RatioText(tab_JOB, est), NF.fin(ratio_j.getPercentageRatio().doubleValue()), cur));
                addTxt(txJ, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(job_bd.add(ratio_j.getPercentageRatio()).doubleValue()), cur));
                job_bd = job_bd.add(ratio_j.getPercentageRatio());
            }
            txJ.append("\n\n");
        }
        ArrayList<MDSmeta> list_smMaterials = new ArrayList<>(db.out_list_list(tab_MAT, est, type));
        StringBuilder txM = new StringBuilder();
        if (list_smMaterials.size() != 0 & mat) {
            addTxt(txM, c.getString(R.string.materials));
            for (MDSmeta row : list_smMaterials) {
                switch (row.getTag()) {
                    case "element":
                        addTxt(txM, String.format("%s. %s - %s %s * %s %s = %s %s",
                                row.getCount(), row.getText() + (notes ? "\n" + row.getNote() : ""), NF.fin(row.getQuantity()), row.getMeasure()
                                , NF.fin(row.getPrice()), cur, NF.fin(row.getSum()), cur));
                        break;
                    case "item":
                        addTxt(txM, row.getItem());
                        break;
                    case "sum":
                        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total_item), NF.fin(row.getSumItem()), cur));
                        break;
                }
                mat_bd = mat_bd.add(BigD.big(row.getSum()));
            }
            if (db.RatioText(tab_MAT, est).equals("")) {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
            } else {
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.total), NF.fin(mat_bd.doubleValue()), cur));
                MoneyCalc ratio_m = new MoneyCalc(mat_bd, BigD.big(db.selectName(est).getRatio_mat()));
                addTxt(txM, String.format("%s = %s %s", db.RatioText(tab_MAT, est), NF.fin(ratio_m.getPercentageRatio().doubleValue()), cur));
                addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all_sum), NF.fin(mat_bd.add(ratio_m.getPercentageRatio()).doubleValue()), cur));
                mat_bd = mat_bd.add(ratio_m.getPercentageRatio());
            }
            txM.append("\n\n");
        }

        // Called after both sections, so job_bd and mat_bd already include any surcharge.
        TypeTaxes tax = EstUtil.taxes_est(est, job_bd.doubleValue(), mat_bd.doubleValue());
        double nds = tax.getNds_sum();
        double npd = tax.getNpd_sum();
        String nds_txt = tax.getNds_txt();
        String npd_txt_job_full = tax.getNpd_txt_job_full();
        // With both sections skipped, this total is only nds plus npd as returned by taxes_est for
        // zero sums.
        double sum_otchet = job_bd.add(mat_bd).add(BigD.big(nds)).add(BigD.big(npd)).doubleValue();
        // totals follow the materials section
        addTxt(txM, String.format("%s: %s %s", c.getString(R.string.all), NF.fin(sum_otchet), cur));
        if (!nds_txt.isEmpty()) {
            addTxt(txM, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            addTxt(txM, npd_txt_job_full);
        }

        // Output order matches the other reports: jobs first, then materials followed by the
        // totals and tax text.
        txt.append(txJ);
        txt.append(txM).append("\n\n");
        txt.append("\n\n");
        FileUtil.sendText(c, txt.toString(), c.getString(R.string.list));
        db.close();
    }
}
