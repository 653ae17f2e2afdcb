/*
 * Builds plain-text reports for one main object record and hands each one to FileUtil.sendText
 * with a title string. There are five reports: an estimate, an act for a date range, a quantity
 * list, a priced list and a full list. Each public method opens DBObjects and DBSmeta and writes a
 * header. It then walks the local estimates from ListLocalEst and, for each one, the job rows
 * (tab_JOB) and material rows (tab_MAT), numbering them group.element from their tag values.
 * Priced reports add section totals, an optional surcharge from MoneyCalc, item totals and a tax
 * block from EstUtil.taxes_obj. Both database helpers are closed once the text is complete and
 * before it is sent.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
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
 * Holds only static methods. Each call opens and closes its own database helpers, so no state
 * carries over from one report to the next.
 */
class TextUtil {
    /**
     * Section key passed to the DBSmeta list queries and to the DBObjects RatioText and done_akt
     * lookups to select material rows.
     */
    static final String tab_MAT = "Materials";
    /**
     * Section key for job rows; it plays the same role as tab_MAT in every query that takes a
     * section.
     */
    static final String tab_JOB = "Smeta";

    /**
     * Appends one report line and then a newline. Header, row and total lines go through here,
     * while blank spacing between blocks is appended to the builder directly.
     */
    private static void addTxt(StringBuilder timmsg, String text) {
        timmsg.append(text).append("\n");
    }

    /**
     * Writes the full estimate: every job and material row with quantity, unit, price and sum,
     * group totals, section totals with an optional surcharge, and item totals. It ends with the
     * grand total and the tax lines from EstUtil.taxes_obj. jobs and mat choose the sections, note
     * adds each row's note on its own line, and pay adds the paid and remaining amounts.
     */
    public static void SendEst(Context c, long object_main_id, boolean jobs, boolean mat, boolean pay, boolean note) {
        DBObjects dbo = new DBObjects(c);
        DBSmeta dbs = new DBSmeta(c);
        StringBuilder msg = new StringBuilder();

        // The currency text is appended after every money value in this report.
        String cur = dbo.Cur(object_main_id);
        // Local estimate ids of this object; the loop below renders one block per id, in list
        // order.
        List<Long> l_id = dbo.ListLocalEst(object_main_id);
        long obj_id = dbo.selectMain(object_main_id).getObject_id();

        // Read before the loop; the pay block prints it and subtracts it from the grand total.
        double sum_prepay = dbo.sum_prepay(object_main_id);

        // This overload takes the two section flags rather than sums. The grand total printed at
        // the end therefore comes from st.getSum_total and not from the per-item sums built in the
        // loop.
        TypeTaxes st = EstUtil.taxes_obj(object_main_id, jobs, mat);

        double nds_sum = st.getNds_sum();
        double npd_sum = st.getNpd_sum();

        String nds_txt = st.getNds_txt();
        String npd_txt_job_full = st.getNpd_txt_job_full();
        String npd_txt_mat_full = st.getNpd_txt_mat_full();
        StringBuilder timmsg = new StringBuilder();

        // Header: the estimate number from the main record, then the object name looked up through
        // the main record's object id.
        addTxt(timmsg, String.format("%s №%s",
                c.getString(R.string.object_smeta_title),
                dbo.selectMain(object_main_id).getNum()));
        addTxt(timmsg, String.format("%s: %s",
                c.getString(R.string.object),
                dbo.selectObject(obj_id).getName()
        ));
        // Each pass prints one estimate's heading, its chosen sections and its item total.
        // job_sum_t and mat_sum_t restart at zero for every estimate.
        for (long est_id : l_id) {
            // & binds tighter than |, so the test reads (job rows exist and jobs) or (material
            // rows exist and mat). The non-short-circuit operators run both list queries even when
            // a flag is false. The heading is skipped when neither chosen section has rows.
            if (!dbs.out_list_est(est_id, tab_JOB).isEmpty() & jobs |
                    !dbs.out_list_est(est_id, tab_MAT).isEmpty() & mat)
                addTxt(timmsg, String.format("%s: %s", c.getString(R.string.item),
                        dbo.selectNameLocal(est_id).getName()));

            BigDecimal job_sum_t = BigDecimal.ZERO;
            BigDecimal mat_sum_t = BigDecimal.ZERO;
            // The rows are copied into a new ArrayList; out_list_est is queried again later for
            // the item-total test.
            ArrayList<MDSmeta> list_j = new ArrayList<>(dbs.out_list_est(est_id, tab_JOB));
            if ((!list_j.isEmpty()) & jobs) {
                addTxt(timmsg, c.getString(R.string.jobs));
                // item numbers the groups and element numbers the rows inside a group. For
                // example, the tag sequence item, element, element, sum, item, element prints 1
                // <name>, 1.1, 1.2, a group total, 2 <name>, 2.1.
                int item = 1;
                int element = 1;
                for (int i = 0; i < list_j.size(); ++i) {

                    MDSmeta md = list_j.get(i);
                    // A row whose tag matches none of the three cases prints nothing, but its
                    // getSum is still added after the switch.
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s", item, md.getItem()));
                            // A group heading restarts row numbering at 1 without advancing item.
                            // item advances only on the sum row that closes a group.
                            element = 1;
                            break;
                        case "element":
                            // With note false only the text is shown. With note true the note
                            // follows on a new line, so one row can span two output lines.
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            // Row layout: number, text, quantity and unit, then price and
                            // currency, then sum and currency. Each of the three numbers is passed
                            // through NF.fin first.
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item, element,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur));
                            element++;
                            break;
                        case "sum":
                            // The group total line uses getSumItem, which is a separate field from
                            // the getSum added to the section total.
                            addTxt(timmsg, String.format("%s.%s",
                                    c.getString(R.string.total_group),
                                    NF.fin(md.getSumItem())));
                            item++;
                            break;
                    }
                    // Runs for every row whatever its tag. The section total is therefore the
                    // BigDecimal sum of getSum over all rows, each value converted with BigD.big.
                    job_sum_t = job_sum_t.add(BigD.big(md.getSum()));
                }

                // An empty ratio text means no surcharge: only the section total is printed and
                // job_sum_t stays unchanged.
                if (dbo.RatioText(tab_JOB, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                    // Built from the section total and the main record's job ratio. The amount
                    // from getPercentageRatio is printed next to the ratio text and then added.
                    // For example, a total of 1000 with an amount of 50 prints total 1000, the
                    // ratio line with 50, and all_sum 1050.
                    MoneyCalc j = new MoneyCalc(job_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_job()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_JOB, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(job_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    // From here on job_sum_t includes the surcharge, so in the example the item
                    // total below uses 1050, not 1000.
                    job_sum_t = job_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }

            // The material section repeats the job section's numbering, row layout, totals and
            // surcharge steps, using tab_MAT instead of tab_JOB.
            ArrayList<MDSmeta> list_m = new ArrayList<>(dbs.out_list_est(est_id, tab_MAT));
            if (!list_m.isEmpty() & mat) {
                addTxt(timmsg, c.getString(R.string.materials));
                int item = 1;
                int element = 1;
                for (int i = 0; i < list_m.size(); ++i) {
                    MDSmeta md = list_m.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    item, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item, element,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur));
                            element++;
                            break;
                        case "sum":
                            addTxt(timmsg, String.format("%s.%s",
                                    c.getString(R.string.total_group),
                                    NF.fin(md.getSumItem())));
                            item++;
                            break;
                    }
                    mat_sum_t = mat_sum_t.add(BigD.big(md.getSum()));
                }
                if (dbo.RatioText(tab_MAT, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                    // Uses getRatio_mat, the material counterpart of the job ratio used above.
                    MoneyCalc j = new MoneyCalc(mat_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_mat()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_MAT, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(mat_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    mat_sum_t = mat_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }
            // Same test as the estimate heading, so an estimate whose chosen sections are empty
            // prints neither a heading nor an item total.
            if ((!dbs.out_list_est(est_id, tab_JOB).isEmpty() & jobs) |
                    (!dbs.out_list_est(est_id, tab_MAT).isEmpty() & mat)) {
                // The item total adds both section totals after surcharge. A skipped section adds
                // zero, because its sum never left its initial value.
                addTxt(timmsg, String.format("%s: %s %s",
                        c.getString(R.string.total_item),
                        NF.fin(job_sum_t.add(mat_sum_t).doubleValue()), cur));
                timmsg.append("\n");
            }
        }
        // The grand total comes from st, not from the item totals printed above.
        addTxt(timmsg, String.format("%s: %s %s",
                c.getString(R.string.estimate_sum),
                NF.fin(st.getSum_total()), cur));
        // Each tax text line is printed only when st returns non-empty text for it.
        if (!nds_txt.isEmpty()) {
            addTxt(timmsg, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            addTxt(timmsg, npd_txt_job_full);
        }
        if (!npd_txt_mat_full.isEmpty()) {
            addTxt(timmsg, npd_txt_mat_full);
        }
        if (!dbo.pay(object_main_id)) sum_prepay = dbo.sum_prepay(object_main_id);

        // Prints the paid amount and the remainder. For example, a total of 1500 with 500 paid
        // prints 500 and then 1000.
        if (pay) {
            addTxt(timmsg, String.format("%s: %s %s",
                    c.getString(R.string.pay),
                    NF.fin(sum_prepay), cur));
            addTxt(timmsg, String.format("%s: %s %s",
                    c.getString(R.string.all_to_pay),
                    NF.fin(st.getSum_total() - sum_prepay), cur));
        }
        // msg starts empty, so txt is timmsg followed by two pairs of newlines.
        String txt = msg.append(timmsg.append("\n\n")).append("\n\n").toString();
        // The helpers are closed only after every query has run; sending uses nothing but the
        // finished string.
        dbs.close();
        dbo.close();
        // Objects.requireNonNull throws NullPointerException for a null Context. The third
        // argument is the title resource for estimates.
        FileUtil.sendText(Objects.requireNonNull(c), txt, c.getString(R.string.smeta_));
    }

    /**
     * Writes an act: a header with the act title, the estimate number, the date d_full and the
     * d_start to d_end period. For each estimate it then prints the rows returned by akt_list_job
     * and akt_list_mat for that period, in the SendEst layout. Unlike SendEst, the grand total and
     * taxes are computed here from the summed section totals, and pay prints a received amount.
     */
    public static void SendAkt(Context c,
                               long object_main_id,
                               boolean jobs, boolean mat,
                               Date d_full, Date d_start, Date d_end, boolean pay, boolean note) {

        DBObjects dbo = new DBObjects(c);
        DBSmeta dbs = new DBSmeta(c);
        StringBuilder msg = new StringBuilder();
        String cur = dbo.Cur(object_main_id);
        List<Long> l_id = dbo.ListLocalEst(object_main_id);
        long obj_id = dbo.selectMain(object_main_id).getObject_id();
        StringBuilder timmsg = new StringBuilder();
        addTxt(timmsg,
                c.getString(R.string.akt_kc2));
        addTxt(timmsg,
                String.format("%s № %s",
                        c.getString(R.string.akt_to_est),
                        dbo.selectMain(object_main_id).getNum())
        );
        // Each date is formatted with the object returned by PrefsUtil.sdf_d_m_y.
        addTxt(timmsg,
                String.format("%s %s",
                        c.getString(R.string.from),
                        PrefsUtil.sdf_d_m_y().format(d_full))
        );
        addTxt(timmsg,
                String.format("%s %s %s %s",
                        c.getString(R.string.with),
                        PrefsUtil.sdf_d_m_y().format(d_start),
                        c.getString(R.string.by),
                        PrefsUtil.sdf_d_m_y().format(d_end))
        );
        addTxt(timmsg,
                String.format("%s: %s",
                        c.getString(R.string.object),
                        dbo.selectObject(obj_id).getName())
        );

        // Totals across all estimates. The per-section sums feed the tax call and the combined sum
        // feeds the grand total; each estimate contributes its sums after surcharge.
        BigDecimal job_sum_total = BigDecimal.ZERO;
        BigDecimal mat_sum_total = BigDecimal.ZERO;
        BigDecimal all_sum_total = BigDecimal.ZERO;

        for (long est_id : l_id) {
            // Same (rows and flag) | (rows and flag) test as SendEst, but on the dated act lists.
            // getTime passes the range bounds as epoch milliseconds, so d_start and d_end must not
            // be null.
            if ((dbs.akt_list_job(est_id, d_start.getTime(), d_end.getTime()).size() != 0) & jobs |
                    (dbs.akt_list_mat(est_id, d_start.getTime(), d_end.getTime()).size() != 0) & mat)
                addTxt(timmsg, String.format("%s: %s",
                        c.getString(R.string.item),
                        dbo.selectNameLocal(est_id).getName()));

            BigDecimal job_sum_t = BigDecimal.ZERO;
            BigDecimal mat_sum_t = BigDecimal.ZERO;
            // The dated job query runs again here to fetch the rows that are printed.
            ArrayList<MDSmeta> list_j = new ArrayList<>(dbs.akt_list_job(est_id, d_start.getTime(), d_end.getTime()));
            if ((!list_j.isEmpty() & jobs)) {
                addTxt(timmsg, c.getString(R.string.jobs));
                int item = 1;
                int element = 1;
                // The numbering and summing walk matches SendEst: the tag drives the group and row
                // counters, and every row's getSum is added.
                for (int i = 0; i < list_j.size(); ++i) {
                    MDSmeta md = list_j.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    item, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item, element,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur));
                            element++;
                            break;
                        case "sum":
                            addTxt(timmsg, String.format("%s.%s",
                                    c.getString(R.string.total_group),
                                    NF.fin(md.getSumItem())));
                            item++;
                            break;
                    }
                    job_sum_t = job_sum_t.add(BigD.big(md.getSum()));
                }
                // Surcharge handling matches SendEst. When ratio text exists, the ratio amount is
                // printed and folded into job_sum_t.
                if (dbo.RatioText(tab_JOB, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                    MoneyCalc j = new MoneyCalc(job_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_job()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_JOB, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(job_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    job_sum_t = job_sum_t.add(j.getPercentageRatio());
                }
                // A single newline follows each section in this report.
                timmsg.append("\n");
            }
            // Dated material rows, printed with the same layout and numbering as the job rows.
            ArrayList<MDSmeta> list_m = new ArrayList<>(dbs.akt_list_mat(est_id, d_start.getTime(), d_end.getTime()));
            if (!list_m.isEmpty() & mat) {
                addTxt(timmsg, c.getString(R.string.materials));
                int item = 1;
                int element = 1;
                for (int i = 0; i < list_m.size(); ++i) {
                    MDSmeta md = list_m.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    item, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item, element,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur
                                    ));
                            element++;
                            break;
                        case "sum":
                            addTxt(timmsg,
                                    String.format("%s.%s",
                                            c.getString(R.string.total_group),
                                            NF.fin(md.getSumItem())));
                            item++;
                            break;
                    }
                    mat_sum_t = mat_sum_t.add(BigD.big(md.getSum()));
                }
                if (dbo.RatioText(tab_MAT, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                    // Material surcharge uses the material ratio of the main record.
                    MoneyCalc j = new MoneyCalc(mat_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_mat()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_MAT, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(mat_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    mat_sum_t = mat_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n");
            }
            // The item total is printed when done_akt returns true for the job or the material
            // section. This test takes object_main_id, not est_id.
            if ((dbo.done_akt(tab_JOB, object_main_id)) | (dbo.done_akt(tab_MAT, object_main_id))) {
                addTxt(timmsg, String.format("%s: %s %s",
                        c.getString(R.string.total_item),
                        NF.fin(job_sum_t.add(mat_sum_t).doubleValue()), cur));
                timmsg.append("\n");
            }
            // These additions run even when a section was skipped; its sum is still zero in that
            // case.
            job_sum_total = job_sum_total.add(job_sum_t);
            mat_sum_total = mat_sum_total.add(mat_sum_t);
            all_sum_total = all_sum_total.add(job_sum_t).add(mat_sum_t);
        }

        // This overload takes the section sums, so the taxes are computed from the act's rows.
        TypeTaxes st = EstUtil.taxes_obj(object_main_id, job_sum_total.doubleValue(), mat_sum_total.doubleValue());

        double nds_sum = st.getNds_sum();
        double npd_sum = st.getNpd_sum();

        String nds_txt = st.getNds_txt();
        String npd_txt_job_full = st.getNpd_txt_job_full();
        String npd_txt_mat_full = st.getNpd_txt_mat_full();

        // Grand total = combined sums + nds + npd. For example, jobs 1050 and materials 200 give
        // 1250; with nds 250 and npd 0 the line shows 1500.
        double total_sum = all_sum_total.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        addTxt(timmsg,
                String.format("%s: %s %s",
                        c.getString(R.string.estimate_sum),
                        NF.fin(total_sum), cur));
        if (!nds_txt.isEmpty()) {
            addTxt(timmsg, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            addTxt(timmsg, npd_txt_job_full);
        }
        if (!npd_txt_mat_full.isEmpty()) {
            addTxt(timmsg, npd_txt_mat_full);
        }

        // The prepay sum is read only when requested. The remainder is the act total minus prepay,
        // for example 1500 − 500 = 1000, and goes negative when prepay exceeds the total.
        if (pay) {
            double sum_prepay = dbo.sum_prepay(object_main_id);
            addTxt(timmsg, String.format("%s: %s %s",
                    c.getString(R.string.receive),
                    NF.fin(sum_prepay), cur));
            addTxt(timmsg, String.format("%s: %s %s",
                    c.getString(R.string.all_to_pay),
                    NF.fin(total_sum - sum_prepay), cur));
        }
        // Same finishing steps as SendEst: build the string, close both helpers, then send.
        String txt = msg.append(timmsg.append("\n\n")).append("\n\n").toString();
        dbs.close();
        dbo.close();
        // Sent with the act title resource.
        FileUtil.sendText(Objects.requireNonNull(c), txt, c.getString(R.string.akt_));
    }

    /**
     * Writes a quantity list with no money values; each row shows its number, text, quantity and
     * unit. Rows come from out_list_list, with the item argument passed through unchanged. Group
     * totals are not printed, and sum rows only advance the group number.
     */
    public static void SendList(Context c,
                                long object_main_id,
                                boolean jobs, boolean mat, int item, boolean note) {
        DBObjects dbo = new DBObjects(c);
        DBSmeta dbs = new DBSmeta(c);
        StringBuilder msg = new StringBuilder();
        List<Long> l_id = dbo.ListLocalEst(object_main_id);
        long obj_id = dbo.selectMain(object_main_id).getObject_id();
        StringBuilder timmsg = new StringBuilder();
        addTxt(timmsg, String.format("%s №%s",
                c.getString(R.string.list),
                dbo.selectMain(object_main_id).getNum())
        );
        addTxt(timmsg, String.format("%s: %s",
                c.getString(R.string.object),
                dbo.selectObject(obj_id).getName()));
        // Blank line between the header and the first estimate.
        timmsg.append("\n");
        for (long est_id : l_id) {
            // The heading test uses out_list_est, while the rows below come from out_list_list
            // with item.
            if ((!dbs.out_list_est(est_id, tab_JOB).isEmpty() & jobs) |
                    (!dbs.out_list_est(est_id, tab_MAT).isEmpty() & mat))
                addTxt(timmsg, String.format("%s: %s",
                        c.getString(R.string.item),
                        dbo.selectNameLocal(est_id).getName()));

            // The counter is called i_item because the parameter item is in scope, and Java
            // forbids a local variable with the same name.
            ArrayList<MDSmeta> list_j = new ArrayList<>(dbs.out_list_list(tab_JOB, est_id, item));
            if ((!list_j.isEmpty()) & jobs) {
                addTxt(timmsg, c.getString(R.string.jobs));
                int i_item = 1;
                int element = 1;
                for (int i = 0; i < list_j.size(); ++i) {
                    MDSmeta md = list_j.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    i_item, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            // element++ is a post-increment: this row shows the current number and
                            // the next row gets one more.
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s",
                                            i_item, element++,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure()));
                            break;
                        // Closes a group without printing a line; only the group number advances.
                        case "sum":
                            i_item++;
                            break;
                    }
                }
                timmsg.append("\n\n");
            }
            ArrayList<MDSmeta> list_m = new ArrayList<>(dbs.out_list_list(tab_MAT, est_id, item));
            // Material rows are numbered and laid out exactly like the job rows above.
            if (!list_m.isEmpty() & mat) {
                addTxt(timmsg, c.getString(R.string.materials));
                int i_item = 1;
                int element = 1;
                for (int i = 0; i < list_m.size(); ++i) {
                    MDSmeta md = list_m.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    i_item, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s",
                                            i_item, element++,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure()));
                            break;
                        case "sum":
                            i_item++;
                            break;
                    }
                }
            }
        }
        // Build, close, then send with the list title resource, the same one ListSum and
        // SendListAll use.
        String txt = msg.append(timmsg.append("\n\n")).append("\n\n").toString();
        dbs.close();
        dbo.close();
        FileUtil.sendText(Objects.requireNonNull(c), txt, c.getString(R.string.list));
    }

    /**
     * Same layout as SendList, but each row shows its sum, and it adds section totals, surcharges,
     * item totals and a tax-inclusive grand total.
     */
    public static void ListSum(Context c,
                               long object_main_id,
                               boolean jobs, boolean mat, int item, boolean note) {

        // Each report opens its own pair of database helpers and closes them before sending.
        DBObjects dbo = new DBObjects(c);
        DBSmeta dbs = new DBSmeta(c);
        StringBuilder msg = new StringBuilder();
        String cur = dbo.Cur(object_main_id);
        List<Long> l_id = dbo.ListLocalEst(object_main_id);
        long obj_id = dbo.selectMain(object_main_id).getObject_id();
        StringBuilder timmsg = new StringBuilder();
        addTxt(timmsg,
                String.format("%s №%s",
                        c.getString(R.string.list),
                        dbo.selectMain(object_main_id).getNum()));
        addTxt(timmsg,
                String.format("%s: %s",
                        c.getString(R.string.object),
                        dbo.selectObject(obj_id).getName()));
        // Filled per estimate after surcharge; these sums feed the tax call and the grand total.
        BigDecimal job_sum_total = BigDecimal.ZERO;
        BigDecimal mat_sum_total = BigDecimal.ZERO;
        BigDecimal all_sum_total = BigDecimal.ZERO;
        timmsg.append("\n");
        for (long est_id : l_id) {
            if ((!dbs.out_list_est(est_id, tab_JOB).isEmpty() & jobs) |
                    (!dbs.out_list_est(est_id, tab_MAT).isEmpty() & mat))
                addTxt(timmsg,
                        String.format("%s: %s",
                                c.getString(R.string.item),
                                dbo.selectNameLocal(est_id).getName()));

            BigDecimal job_sum_t = BigDecimal.ZERO;
            BigDecimal mat_sum_t = BigDecimal.ZERO;
            // Rows come from the filtered out_list_list, while the heading and item-total tests
            // use out_list_est.
            ArrayList<MDSmeta> list_j = new ArrayList<>(dbs.out_list_list(tab_JOB, est_id, item));
            if (!list_j.isEmpty() & jobs) {
                addTxt(timmsg, c.getString(R.string.jobs));
                int item_r = 1;
                int element = 1;
                for (int i = 0; i < list_j.size(); ++i) {
                    MDSmeta md = list_j.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s", item_r, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            // Rows show only the sum and currency, with no quantity, unit or
                            // price.
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s",
                                            item_r, element++,
                                            element_txt,
                                            NF.fin(md.getSum()), cur));
                            break;
                        // No group-total line is printed here, but this row's getSum is still
                        // added after the switch like every other row's.
                        case "sum":
                            item_r++;
                            break;
                    }
                    job_sum_t = job_sum_t.add(BigD.big(md.getSum()));
                }
                // Surcharge steps match SendEst: the section total is printed, then the ratio
                // amount and the combined sum when ratio text exists.
                if (dbo.RatioText(tab_JOB, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                    MoneyCalc j = new MoneyCalc(job_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_job()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_JOB, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(job_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    job_sum_t = job_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }
            ArrayList<MDSmeta> list_m = new ArrayList<>(dbs.out_list_list(tab_MAT, est_id, item));
            if (!list_m.isEmpty() & mat) {
                addTxt(timmsg, c.getString(R.string.materials));
                int item_r = 1;
                int element = 1;
                for (int i = 0; i < list_m.size(); ++i) {
                    MDSmeta md = list_m.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s",
                                    item_r, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = md.getText() +
                                    (note ? "\n" + md.getNote() : "");
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s",
                                            item_r, element++,
                                            element_txt,
                                            NF.fin(md.getSum()), cur));
                            break;
                        case "sum":
                            item_r++;
                            break;
                    }
                    mat_sum_t = mat_sum_t.add(BigD.big(md.getSum()));
                }
                if (dbo.RatioText(tab_MAT, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                    // Material surcharge uses the main record's material ratio.
                    MoneyCalc j = new MoneyCalc(mat_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_mat()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_MAT, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(mat_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    mat_sum_t = mat_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }
            // The item-total test uses the unfiltered out_list_est lists, like the heading test
            // above.
            if ((!dbs.out_list_est(est_id, tab_JOB).isEmpty() & jobs) | (!dbs.out_list_est(est_id, tab_MAT).isEmpty() & mat)) {
                addTxt(timmsg, String.format("%s: %s %s",
                        c.getString(R.string.total_item),
                        NF.fin(job_sum_t.add(mat_sum_t).doubleValue()), cur));
                timmsg.append("\n");
            }
            // Each estimate adds its post-surcharge section sums here.
            job_sum_total = job_sum_total.add(job_sum_t);
            mat_sum_total = mat_sum_total.add(mat_sum_t);
            all_sum_total = all_sum_total.add(job_sum_t).add(mat_sum_t);
        }

        // Taxes are computed from the accumulated section sums, as in SendAkt.
        TypeTaxes st = EstUtil.taxes_obj(object_main_id, job_sum_total.doubleValue(), mat_sum_total.doubleValue());

        double nds_sum = st.getNds_sum();
        double npd_sum = st.getNpd_sum();

        String nds_txt = st.getNds_txt();
        String npd_txt_job_full = st.getNpd_txt_job_full();
        String npd_txt_mat_full = st.getNpd_txt_mat_full();

        // Grand total = combined sums + nds + npd. For example, 1250 in sums with nds 250 and npd
        // 0 gives 1500.
        double total_sum = all_sum_total.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        // Labelled with R.string.all instead of the estimate-sum label that SendEst and SendAkt
        // use.
        addTxt(timmsg,
                String.format("%s: %s %s",
                        c.getString(R.string.all),
                        NF.fin(total_sum), cur));
        if (!nds_txt.isEmpty()) {
            addTxt(timmsg, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            timmsg.append(npd_txt_job_full);
        }
        if (!npd_txt_mat_full.isEmpty()) {
            timmsg.append(npd_txt_mat_full);
        }
        // Same finishing steps as the other reports, sent under the list title.
        String txt = msg.append(timmsg.append("\n\n")).append("\n\n").toString();
        dbs.close();
        dbo.close();
        FileUtil.sendText(Objects.requireNonNull(c), txt, c.getString(R.string.list));
    }

    /**
     * Writes the filtered list with full rows (quantity, unit, price and sum), group totals,
     * section surcharges, item totals and the tax-inclusive grand total, with no pay block. Unlike
     * SendList and ListSum, its heading and item-total tests query out_list_list with item, the
     * same lists the rows come from.
     */
    public static void SendListAll(Context c,
                                   long object_main_id,
                                   boolean jobs, boolean mat, int item, boolean note) {
        DBObjects dbo = new DBObjects(c);
        DBSmeta dbs = new DBSmeta(c);
        StringBuilder msg = new StringBuilder();
        String cur = dbo.Cur(object_main_id);
        List<Long> l_id = dbo.ListLocalEst(object_main_id);
        long obj_id = dbo.selectMain(object_main_id).getObject_id();
        StringBuilder timmsg = new StringBuilder();
        addTxt(timmsg, String.format("%s №%s",
                c.getString(R.string.list),
                dbo.selectMain(object_main_id).getNum())
        );
        addTxt(timmsg, String.format("%s: %s",
                c.getString(R.string.object),
                dbo.selectObject(obj_id).getName()));
        BigDecimal job_sum_total = BigDecimal.ZERO;
        BigDecimal mat_sum_total = BigDecimal.ZERO;
        BigDecimal all_sum_total = BigDecimal.ZERO;
        for (long est_id : l_id) {
            // The heading appears only when a chosen section has filtered rows for this estimate.
            if ((!dbs.out_list_list(tab_JOB, est_id, item).isEmpty() & jobs) |
                    (!dbs.out_list_list(tab_MAT, est_id, item).isEmpty() & mat))
                addTxt(timmsg, String.format("%s: %s",
                        c.getString(R.string.item),
                        dbo.selectNameLocal(est_id).getName()));

            BigDecimal job_sum_t = BigDecimal.ZERO;
            BigDecimal mat_sum_t = BigDecimal.ZERO;
            // The filtered list is fetched again for printing; out_list_list runs three times per
            // section per estimate in total.
            ArrayList<MDSmeta> list_j = new ArrayList<>(dbs.out_list_list(tab_JOB, est_id, item));
            if (!list_j.isEmpty() & jobs) {
                addTxt(timmsg, c.getString(R.string.jobs));
                int item_r = 1;
                int element = 1;
                for (int i = 0; i < list_j.size(); ++i) {
                    MDSmeta md = list_j.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s", item_r, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            // The text is built as in the other reports; the extra parentheses do
                            // not change the result.
                            String element_txt = (md.getText() +
                                    ((note) ? "\n" + md.getNote() : ""));
                            // Full row layout as in SendEst; the post-increment gives this row the
                            // current element number.
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item_r, element++,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur));
                            break;
                        case "sum":
                            // The group total uses getSumItem and closes the group by advancing
                            // item_r.
                            addTxt(timmsg,
                                    String.format("%s.%s",
                                            c.getString(R.string.total_group),
                                            NF.fin(md.getSumItem())));
                            item_r++;
                            break;
                    }
                    // Every row's getSum is added whatever its tag, as in the other priced
                    // reports.
                    job_sum_t = job_sum_t.add(BigD.big(md.getSum()));
                }
                // Surcharge steps match SendEst; after the else branch, job_sum_t includes the
                // ratio amount.
                if (dbo.RatioText(tab_JOB, object_main_id).equals("")) {
                    addTxt(timmsg,
                            String.format("%s: %s %s",
                                    c.getString(R.string.total),
                                    NF.fin(job_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(job_sum_t.doubleValue()), cur));
                    // Built from the job section total and the main record's job ratio.
                    MoneyCalc j = new MoneyCalc(
                            job_sum_t, BigD.big(dbo.selectMain(object_main_id).getRatio_job()));
                    addTxt(timmsg,
                            String.format("%s = %s %s",
                                    dbo.RatioText(tab_JOB, object_main_id),
                                    NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg,
                            String.format("%s: %s %s",
                                    c.getString(R.string.all_sum),
                                    NF.fin(
                                            job_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    job_sum_t = job_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }
            // The material section mirrors the job section with tab_MAT and the material ratio.
            ArrayList<MDSmeta> list_m = new ArrayList<>(dbs.out_list_list(tab_MAT, est_id, item));
            if (!list_m.isEmpty() & mat) {
                addTxt(timmsg, c.getString(R.string.materials));
                int item_r = 1;
                int element = 1;
                for (int i = 0; i < list_m.size(); ++i) {
                    MDSmeta md = list_m.get(i);
                    switch (md.getTag()) {
                        case "item":
                            addTxt(timmsg, String.format("%s %s", item_r, md.getItem()));
                            element = 1;
                            break;
                        case "element":
                            String element_txt = (md.getText() +
                                    ((note) ? "\n" + md.getNote() : ""));
                            addTxt(timmsg,
                                    String.format("%s.%s %s - %s %s * %s %s = %s %s",
                                            item_r, element++,
                                            element_txt,
                                            NF.fin(md.getQuantity()),
                                            md.getMeasure(),
                                            NF.fin(md.getPrice()),
                                            cur,
                                            NF.fin(md.getSum()),
                                            cur));
                            break;
                        case "sum":
                            addTxt(timmsg, String.format("%s.%s",
                                    c.getString(R.string.total_group),
                                    NF.fin(md.getSumItem())));
                            item_r++;
                            break;
                    }
                    mat_sum_t = mat_sum_t.add(BigD.big(md.getSum()));
                }
                if (dbo.RatioText(tab_MAT, object_main_id).equals("")) {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                } else {
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.total),
                            NF.fin(mat_sum_t.doubleValue()), cur));
                    // Material surcharge uses getRatio_mat.
                    MoneyCalc j = new MoneyCalc(mat_sum_t,
                            BigD.big(dbo.selectMain(object_main_id).getRatio_mat()));
                    addTxt(timmsg, String.format("%s = %s %s",
                            dbo.RatioText(tab_MAT, object_main_id),
                            NF.fin(j.getPercentageRatio().doubleValue()), cur));
                    addTxt(timmsg, String.format("%s: %s %s",
                            c.getString(R.string.all_sum),
                            NF.fin(mat_sum_t.add(j.getPercentageRatio()).doubleValue()), cur));
                    mat_sum_t = mat_sum_t.add(j.getPercentageRatio());
                }
                timmsg.append("\n\n");
            }
            // The item-total test uses the same filtered lists as the heading, so the two always
            // appear together.
            if ((!dbs.out_list_list(tab_JOB, est_id, item).isEmpty() & jobs)
                    | (!dbs.out_list_list(tab_MAT, est_id, item).isEmpty() & mat)) {
                addTxt(timmsg, String.format("%s: %s %s",
                        c.getString(R.string.total_item),
                        NF.fin(job_sum_t.add(mat_sum_t).doubleValue()), cur));
                timmsg.append("\n");
            }
            // Skipped sections add zero, because their sums stay at the initial BigDecimal.ZERO.
            job_sum_total = job_sum_total.add(job_sum_t);
            mat_sum_total = mat_sum_total.add(mat_sum_t);
            all_sum_total = all_sum_total.add(job_sum_t).add(mat_sum_t);
        }

        // Taxes are computed from the accumulated section sums.
        TypeTaxes st = EstUtil.taxes_obj(object_main_id, job_sum_total.doubleValue(), mat_sum_total.doubleValue());

        double nds_sum = st.getNds_sum();
        double npd_sum = st.getNpd_sum();

        String nds_txt = st.getNds_txt();
        String npd_txt_job_full = st.getNpd_txt_job_full();
        String npd_txt_mat_full = st.getNpd_txt_mat_full();

        // Grand total = combined sums plus the nds and npd amounts from st.
        double total_sum = all_sum_total.add(BigD.big(nds_sum)).add(BigD.big(npd_sum)).doubleValue();

        // Labelled with R.string.all, as in ListSum.
        addTxt(timmsg,
                String.format("%s: %s %s",
                        c.getString(R.string.all),
                        NF.fin(total_sum), cur));
        // Each tax line is added only when st supplies non-empty text.
        if (!nds_txt.isEmpty()) {
            addTxt(timmsg, nds_txt);
        }
        if (!npd_txt_job_full.isEmpty()) {
            addTxt(timmsg, npd_txt_job_full);
        }
        if (!npd_txt_mat_full.isEmpty()) {
            addTxt(timmsg, npd_txt_mat_full);
        }

        // Build the final string, close both helpers, then send under the list title.
        String txt = msg.append(timmsg.append("\n\n")).append("\n\n").toString();
        dbs.close();
        dbo.close();
        FileUtil.sendText(Objects.requireNonNull(c), txt, c.getString(R.string.list));
    }
}
