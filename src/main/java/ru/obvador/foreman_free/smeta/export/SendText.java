/*
 * Builds a plain-text estimate for one object, identified by out_id, from DBSmeta data. Text opens
 * a database helper, writes the object name, then optionally a works section and a materials
 * section from row lists, and ends with a grand total and any prepayment. Each section renders its
 * rows by tag, adds a running sum and, when a ratio label is stored, a ratio line and the stored
 * total. The helper is closed just before the string is returned.
 */
package ru.obvador.foreman_free.smeta.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.BigD;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDSmeta;

public class SendText {

    /**
     * The job and mat flags decide which sections are rendered and which stored totals count
     * toward the grand total. The result ends with a blank line.
     */
    public String Text(Context context, long out_id, boolean job, boolean mat){
        DBSmeta db = new DBSmeta(context);
        double sum_job = 0;
        double sum_mat = 0;
        double sum_site = 0;
        double sum_all;
        double p_out_job = 0;
        double p_out_mat = 0;
        double sum_prepay = 0;
        // Stored totals are fetched only for the selected sections, so an unselected one adds 0 to
        // sum_all.
        if(job){
            sum_job = db.SumJobOut(out_id);}
        if(mat) {
            sum_mat = db.SumMatOut(out_id);}
        String Cur = db.Cur(out_id);
        String arr_msg;
        List<MDSmeta> out_list_job = new ArrayList<>(db.out_list_job(out_id));

        arr_msg = "Объект: " + db.selectName(out_id).getName() + "\n";

        // The section is skipped when the flag is off or the object has no work rows.
        if (out_list_job.size() != 0 & job) {
            arr_msg = arr_msg + "Смета на работы" + "\n";
            for (int i = 0; i < out_list_job.size(); i++) {
                MDSmeta md = out_list_job.get(i);
                String tag = md.getTag();
                // Rows with any other tag add no text but still count toward sum_site.
                switch (tag) {
                    case "item":
                        arr_msg = arr_msg + (md.getItem()) + "\n";
                        break;
                    case "element":
                        // Renders as "count. text - quantity measure * price cur = sum cur", with
                        // both money values formatted by NF.fin.
                        arr_msg = arr_msg + String.format("%1$s. %2$s - %3$s %4$s * %5$s %6$s = %7$s %8$s",
                                md.getCount(), md.getText(), md.getQuantity() , md.getMeasure(),
                                NF.fin(md.getPrice()), Cur,
                                NF.fin(md.getSum()), Cur) + "\n";

                        break;
                    case "sum":
                        arr_msg = arr_msg + (String.format("%1$s: %2$s %3$s",
                                context.getString(R.string.sum_item), NF.fin(md.getSumItem()), Cur)) + "\n\n";
                        break;
                }
                // Every row's getSum, whatever its tag, is added after passing through BigD.d.
                sum_site += BigD.d(md.getSum());
            }
            // An empty ratio label means only the listed sum is printed. Otherwise three lines
            // follow: the listed sum, the ratio label with the gap between the stored total and
            // the listed sum, and the stored total. For example, listed 1000 and stored 1100 print
            // a ratio amount of 100 and a total of 1100.
            if (db.RatioJob(out_id).equals("")) {
                arr_msg = arr_msg + String.format("%1$s %2$s %3$s",
                        context.getString(R.string.sum_site), NF.fin(sum_site), Cur);
            } else {
                arr_msg = arr_msg + String.format("%1$s %2$s %3$s",
                        context.getString(R.string.sum_site), NF.fin(sum_site), Cur) + "\n";
                arr_msg = arr_msg + String.format("%1$s = %2$s %3$s", db.RatioJob(out_id),
                        NF.fin(db.SumJobOut(out_id) - sum_site), Cur) + "\n";
                arr_msg = arr_msg + String.format("%1$s: %2$s %3$s",
                        context.getString(R.string.total), NF.fin(db.SumJobOut(out_id)), Cur);
            }

            arr_msg += "\n\n";
        }
        // The running sum is reset so the materials section starts from zero and does not carry
        // the works rows.
        sum_site = 0;
        List<MDSmeta> out_list_mat = new ArrayList<>(db.out_list_mat(out_id));

        // This block mirrors the works section but uses the material rows, RatioMat and SumMatOut.
        if(out_list_mat.size() != 0 & mat) {
            arr_msg = arr_msg + ("Смета на материалы") + "\n";
            for (int i = 0; i < out_list_mat.size(); i++) {
                MDSmeta md = out_list_mat.get(i);
                String tag = md.getTag();
                switch (tag) {
                    case "item":
                        arr_msg = arr_msg + (md.getItem()) + "\n";
                        break;
                    case "element":
                        arr_msg = arr_msg + String.format("%1$s. %2$s - %3$s %4$s * %5$s %6$s = %7$s %8$s",
                                md.getCount(), md.getText(), md.getQuantity() , md.getMeasure(),
                                NF.fin(md.getPrice()), Cur,
                                NF.fin(md.getSum()), Cur) + "\n";
                        break;
                    case "sum":
                        arr_msg = arr_msg + (String.format("%1$s: %2$s %3$s", context.getString(R.string.sum_item),
                                NF.fin(md.getSumItem()), Cur)) + "\n\n";
                        break;
                }
                sum_site += BigD.d(md.getSum());
            }
            if (db.RatioMat(out_id).equals("")) {
                arr_msg = arr_msg + String.format("%1$s %2$s %3$s",
                        context.getString(R.string.sum_site), NF.fin(sum_site), Cur);
            } else {
                arr_msg = arr_msg + String.format("%1$s %2$s %3$s",
                        context.getString(R.string.sum_site), NF.fin(sum_site), Cur) + "\n";
                arr_msg = arr_msg + String.format("%1$s = %2$s %3$s", db.RatioMat(out_id),
                        NF.fin(db.SumMatOut(out_id) - sum_site), Cur) + "\n";
                arr_msg = arr_msg + String.format("%1$s: %2$s %3$s",
                        context.getString(R.string.total), NF.fin(db.SumMatOut(out_id)), Cur);
            }

            arr_msg += "\n\n";
        }
        p_out_job = sum_job;
        p_out_mat = sum_mat;

        // The prepayment is read only when the object's pay field is nonzero.
        if(db.selectName(out_id).getPay() != 0){
            sum_prepay =  db.sum_prepay(out_id);
        }
        PrefsUtil.nds();

        // The grand total comes from the stored section totals, not from the listed sums, so any
        // ratio adjustment is included.
        sum_all = p_out_job + p_out_mat + 0.0;

        arr_msg = arr_msg + String.format("%1$s: %2$s %3$s", context.getString(R.string.sum_all), (NF.fin(sum_all)), Cur);

        // With a prepayment, the amount due is the total minus the advance. For example, 5000
        // minus 2000 prints 3000.
        if(sum_prepay != 0){
            arr_msg = arr_msg + "\n" + String.format("Аванс: %1$s %2$s", NF.fin(sum_prepay), Cur);
            arr_msg = arr_msg + "\n" + String.format("Всего к оплате: %1$s %2$s", NF.fin(sum_all - sum_prepay), Cur);
        }
        arr_msg = arr_msg + "\n\n";
        db.close();
        return arr_msg;
    }
}
