/*
 * Reads estimate and export settings from the default shared preferences and builds multi-line
 * client and contractor descriptions from the estimate (DBSmeta) and object (DBObjects) databases.
 * It also computes NDS and NPD tax figures into a TypeTaxes result and turns a text field into a
 * price multiplier. Each of the six info builders opens its own helper, reads one main record to
 * get a party id, looks that party up field by field, and closes the helper before returning. The
 * four tax methods sum job and materials, apply the NDS rate to the total and the NPD rate
 * separately to job and materials according to the record's modes, then fill TypeTaxes with
 * labels, amounts and a grand total. Every member is static, and the class needs ForemanApp.ctx
 * set before it is first used, because the prefs field is initialised at class load.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;

public class EstUtil {

    /**
     * Created once during class initialisation from ForemanApp.ctx, so that context must already
     * be non-null when any member of this class is first touched. Every getter below reads through
     * this one instance, so it sees later preference edits without being reloaded.
     */
    static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForemanApp.ctx);

    public static String numeration_smeta() {
       // The localised default from resources is used only when the key is absent; a stored empty
       // string is returned unchanged.
       return prefs.getString("numeration_smeta", ForemanApp.ctx.getString(R.string.default_numeration_smeta));
    }

    /**
     * Yields an empty string when the key has never been stored.
     */
    public static String contractor() { return prefs.getString("contractor", ""); }

    public static boolean estimate_vis_disable() {
        return prefs.getBoolean("estimate_vis_disable", false);
    }

    public static String Font() {
        return prefs.getString("font_export", "calibri");
    }

    /**
     * Maps the sorting preference to an ordering fragment in SQL ORDER BY form. The value date,
     * which is also the fallback when the key is unset, gives newest first. Any other stored value
     * sorts by client and then by newest date.
     */
    public static String sorting_smeta_nameDb() {
        String mSorting = "";
        // requireNonNull throws NullPointerException if getString yields null. The comparison is
        // exact, so a value differing only in case or spacing takes the client branch.
        if (Objects.requireNonNull(prefs.getString("sorting_smeta_name", "date")).equals("date")) {
            mSorting = "  date desc";
        } else {
            mSorting = " client, date desc";
        }
        return mSorting;
    }

    public static String sorting_smeta_name() {
        String mSorting;
        // The fallback here comes from a string resource, while sorting_smeta_nameDb falls back to
        // the literal date. When the key is unset, the two methods therefore agree only if that
        // resource equals date.
        mSorting = prefs.getString("sorting_smeta_name", ForemanApp.ctx.getString(R.string.default_sorting_smeta));
        return Objects.requireNonNull(mSorting);
    }

    public static String ratio_smeta() {
        // Returns the raw mode string; ratio_var compares the same key and fallback against the
        // word ratio to choose between a direct multiplier and a percentage.
        return prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio));
    }

    public static String sorting_price_name() {
        return prefs.getString("sorting_price_name", ForemanApp.ctx.getString(R.string.default_sorting_price));
    }

    public static double nds() {
        // Reads nds_value twice: an empty stored string yields 20, and anything else is parsed, so
        // a non-numeric string throws NumberFormatException. Example: absent key gives the default
        // 20, and stored 18 gives 18.0.
        return  Objects.requireNonNull(prefs.getString("nds_value", "20")).isEmpty() ? 20 : Double.parseDouble(Objects.requireNonNull(prefs.getString("nds_value", "20")));
    }

    public static double npd() {
        // Same rule as nds, with 4 as the fallback for both a missing key and an empty string.
        return  Objects.requireNonNull(prefs.getString("npd_value", "4")).isEmpty() ? 4 : Double.parseDouble(Objects.requireNonNull(prefs.getString("npd_value", "4")));
    }

    public static boolean ratio_var() {
        // True only when the stored mode is exactly ratio; with the key absent, the resource
        // default is compared instead.
        return Objects.requireNonNull(prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio))).equals("ratio");
    }

    //Информация о клиенте сметы
    public static String client_info(Context ctx, long Id) {
        // Looks up the estimate by Id to get its client id, then fetches the client record once
        // per field. The result starts with the client label and name. It adds one line per
        // non-empty address, email and each of three phones, for example <client label>: A, then a
        // new line <phone label>: 1 when only the first phone is set.
        DBSmeta sd = new DBSmeta(ctx);
        long cus_id = sd.selectName(Id).getClientID();
        String cus_name = sd.selectClient(cus_id).getClientName();
        String cus_address = sd.selectClient(cus_id).getClient_address();
        String cus_email = sd.selectClient(cus_id).getClient_email();
        String cus_phone1 = sd.selectClient(cus_id).getClient_phone1();
        String cus_phone2 = sd.selectClient(cus_id).getClient_phone2();
        String cus_phone3 = sd.selectClient(cus_id).getClient_phone3();
        StringBuilder сus_info = new StringBuilder();
        сus_info.append(ctx.getString(R.string.client)).append(": ").append(cus_name);
        // Each optional field must be non-null, because isEmpty is called on it directly. Empty
        // values are skipped, so no label line appears with nothing after it.
        if (!cus_address.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.address)).append(": ").append(cus_address);
        if (!cus_email.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.email)).append(": ").append(cus_email);
        if (!cus_phone1.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone1);
        if (!cus_phone2.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone2);
        if (!cus_phone3.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone3);
        // Closed after the last lookup, since every read above goes through sd.
        sd.close();
        return сus_info.toString();
    }

    //Краткая информация о клиенте сметы: имя и адрес
    public static String client_i_con(Context ctx, long Id) {
        // Reads the object's main record from DBObjects to get its client id and returns a single
        // line. It holds the name, plus a comma, the address label and the address only when the
        // address is non-empty, for example Name, <address label>: Street.
        DBObjects sd = new DBObjects(ctx);
        long cus_id = sd.selectMain(Id).getClient();
        String cus_name = sd.selectClient(cus_id).getClientName();
        String cus_address = sd.selectClient(cus_id).getClient_address();
        String cus_phone1 = sd.selectClient(cus_id).getClient_phone1();
        String cus_phone2 = sd.selectClient(cus_id).getClient_phone2();
        String cus_phone3 = sd.selectClient(cus_id).getClient_phone3();
        StringBuilder cus_info = new StringBuilder();
        cus_info.append(cus_name);
        if (!cus_address.isEmpty())
            cus_info.append(", ").append(ctx.getString(R.string.address)).append(": ").append(cus_address);
        // The phone values read above do not reach the returned text.
        sd.close();
        return cus_info.toString();
    }

    //Информация о клиенте объекта
    public static String client_info_obj(Context ctx, long Id) {
        // Uses two helpers: the client id stored on the object record comes from DBObjects by Id,
        // and that id is then resolved through DBSmeta. Both helpers are closed at the end.
        DBObjects db = new DBObjects(ctx);
        DBSmeta sd = new DBSmeta(ctx);
        long cus_id = db.selectMain(Id).getClient();
        String cus_name = sd.selectClient(cus_id).getClientName();
        String cus_address = sd.selectClient(cus_id).getClient_address();
        String cus_email = sd.selectClient(cus_id).getClient_email();
        String cus_phone1 = sd.selectClient(cus_id).getClient_phone1();
        String cus_phone2 = sd.selectClient(cus_id).getClient_phone2();
        String cus_phone3 = sd.selectClient(cus_id).getClient_phone3();
        StringBuilder сus_info = new StringBuilder();
        // Same layout as client_info: the name always comes first, and each non-empty address,
        // email or phone adds its own labelled line.
        сus_info.append(ctx.getString(R.string.client)).append(": ").append(cus_name);
        if (!cus_address.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.address)).append(": ").append(cus_address);
        if (!cus_email.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.email)).append(": ").append(cus_email);
        if (!cus_phone1.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone1);
        if (!cus_phone2.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone2);
        if (!cus_phone3.isEmpty())
            сus_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cus_phone3);
        sd.close();
        db.close();
        return сus_info.toString();
    }

    //Информация о подряд. организации объекта
    public static String contractor_obj_info(Context ctx, long Id) {
        // The contractor id comes from the object's main record in DBObjects and is resolved
        // through DBSmeta. After the phones the text adds a website line, which the client
        // builders never produce.
        DBObjects db = new DBObjects(ctx);
        DBSmeta sd = new DBSmeta(ctx);
        long cont_id = db.selectMain(Id).getContractor_id();
        String cont_name = sd.selectContractor(cont_id).getName();
        String cont_address = sd.selectContractor(cont_id).getAddress();
        String cont_email = sd.selectContractor(cont_id).getEmail();
        String cont_phone1 = sd.selectContractor(cont_id).getPhone1();
        String cont_phone2 = sd.selectContractor(cont_id).getPhone2();
        String cont_phone3 = sd.selectContractor(cont_id).getPhone3();
        String cont_web_site = sd.selectContractor(cont_id).getWeb_site();
        StringBuilder cont_info = new StringBuilder();
        // The name line is always present, even when the name is empty. The remaining six fields
        // each add a line only when non-empty.
        cont_info.append(ctx.getString(R.string.contractor)).append(": ").append(cont_name);
        if (!cont_address.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.address)).append(": ").append(cont_address);
        if (!cont_email.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.email)).append(": ").append(cont_email);
        if (!cont_phone1.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone1);
        if (!cont_phone2.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone2);
        if (!cont_phone3.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone3);
        if (!cont_web_site.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.website)).append(": ").append(cont_web_site);
        sd.close();
        db.close();
        return cont_info.toString();
    }

    //Информация о подряд. организации сметы
    public static String contractor_info(Context ctx, long Id) {
        // Same layout as contractor_obj_info, but the contractor id is taken from the estimate
        // record through DBSmeta alone, so only one helper is opened and closed.
        DBSmeta sd = new DBSmeta(ctx);
        long cont_id = sd.selectName(Id).getContractor_id();
        String cont_name = sd.selectContractor(cont_id).getName();
        String cont_address = sd.selectContractor(cont_id).getAddress();
        String cont_email = sd.selectContractor(cont_id).getEmail();
        String cont_phone1 = sd.selectContractor(cont_id).getPhone1();
        String cont_phone2 = sd.selectContractor(cont_id).getPhone2();
        String cont_phone3 = sd.selectContractor(cont_id).getPhone3();
        String cont_web_site = sd.selectContractor(cont_id).getWeb_site();
        StringBuilder cont_info = new StringBuilder();
        cont_info.append(ctx.getString(R.string.contractor)).append(": ").append(cont_name);
        if (!cont_address.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.address)).append(": ").append(cont_address);
        if (!cont_email.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.email)).append(": ").append(cont_email);
        if (!cont_phone1.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone1);
        if (!cont_phone2.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone2);
        if (!cont_phone3.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.phone_)).append(": ").append(cont_phone3);
        if (!cont_web_site.isEmpty())
            cont_info.append("\n").append(ctx.getString(R.string.website)).append(": ").append(cont_web_site);
        sd.close();
        return cont_info.toString();
    }

    //Краткая информация о подряд. организации сметы: название и адрес
    public static String contractor_i_con(Context ctx, long Id) {
        // Reads the contractor of the object's main record through DBObjects by Id.
        DBObjects sd = new DBObjects(ctx);
        long cont_id = sd.selectMain(Id).getContractor_id();
        String cont_name = sd.selectContractor(cont_id).getName();
        String cont_address = sd.selectContractor(cont_id).getAddress();
        String cont_email = sd.selectContractor(cont_id).getEmail();
        String cont_phone1 = sd.selectContractor(cont_id).getPhone1();
        String cont_phone2 = sd.selectContractor(cont_id).getPhone2();
        String cont_phone3 = sd.selectContractor(cont_id).getPhone3();
        String cont_web_site = sd.selectContractor(cont_id).getWeb_site();
        StringBuilder cont_info = new StringBuilder();
        // Only the name and, when non-empty, the address go into the one-line result; the other
        // contact fields read above are left out.
        cont_info.append(cont_name);
        if (!cont_address.isEmpty())
            cont_info.append(", ").append(ctx.getString(R.string.address)).append(": ").append(cont_address);
        sd.close();
        return cont_info.toString();
    }

    //Расчёт НДС и НПД
    public static TypeTaxes taxes_est(long idSmet, double job_sum, double mat_sum) {
        // The caller supplies the job and materials sums. The estimate record read by idSmet only
        // decides how NDS and NPD are applied, and its currency string is appended after every
        // formatted amount. Sum_total is job plus materials plus whichever NDS and NPD amounts are
        // in add-on mode.
        Context ctx = ForemanApp.ctx;
        TypeTaxes taxes = new TypeTaxes();
        DBSmeta sd = new DBSmeta(ctx);
        String mCur = sd.Cur(idSmet);

        // All arithmetic goes through BigDecimal via MoneyCalc; values are converted back to
        // double only when stored in TypeTaxes.
        BigDecimal total_sum = new MoneyCalc(BigD.big(job_sum),BigD.big(mat_sum)).getSum();
        BigDecimal nds_sum = BigDecimal.ZERO;
        String nds_txt = "";
        BigDecimal nds_sum_act = BigDecimal.ZERO;
        String nds_txt_act = "";
        // The rate comes from PrefsUtil rather than nds() in this class and is read on every call,
        // so a changed setting applies to the next calculation.
        double mNDS = PrefsUtil.nds();
        MoneyCalc nds = new MoneyCalc(total_sum,BigD.big(mNDS));
        // NDS mode 1 fills the text and the act fields but leaves nds_sum at zero, so the amount
        // is shown without raising Sum_total.
        if(sd.selectName(idSmet).getNDS_var() == 1) {
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_in), NF.fin(nds.getPercentage().doubleValue()), mCur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_in);
        }
        // NDS mode 2 also stores the amount in nds_sum, which is later added to Sum_total. Any
        // other mode, including 0, leaves every NDS field empty or zero.
        if(sd.selectName(idSmet).getNDS_var() == 2){
            nds_sum = nds.getPercentage();
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_to), NF.fin(nds.getPercentage().doubleValue()), mCur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_to);
        }

        // One rate is applied separately to the job sum here and to the materials sum below.
        double mNPD = PrefsUtil.npd();
        BigDecimal npd_sum_job = BigDecimal.ZERO;
        BigDecimal npd_sum_mat = BigDecimal.ZERO;
        BigDecimal npd_sum_total = BigDecimal.ZERO;
        MoneyCalc npd_sum = new MoneyCalc(BigD.big(job_sum),BigD.big(mNPD));
        String npd_txt_job_full = "";
        String npd_txt_job = "";
        // NPD scope 0 covers both job and materials, 1 only job, and 2 only materials. NPD mode 0
        // disables it, 1 shows it in the texts only, and 2 also counts it toward the total.
        if(sd.selectName(idSmet).getNpd_l_var() == 0 || sd.selectName(idSmet).getNpd_l_var() == 1) {
            if (sd.selectName(idSmet).getNPD_var() == 0) {
                npd_txt_job = "";
            } else {
                if (sd.selectName(idSmet).getNPD_var() == 1) {
                    npd_txt_job = ctx.getString(R.string.npd_in_job);
                }
                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_txt_job = ctx.getString(R.string.npd_to_job);
                }

                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_sum_job = npd_sum.getPercentage();
                }

                // Built for every non-zero mode, so in mode 1 the amount appears in the full text
                // even though npd_sum_job stays zero.
                npd_txt_job_full = String.format("\n%s: %s %s", npd_txt_job, NF.fin(npd_sum.getPercentage().doubleValue()), mCur);
            }
        }
        String npd_txt_mat = "";
        String npd_txt_mat_full = "";
        // npd_sum is reused for materials. The job block above must finish with it before this
        // reassignment, otherwise the job amounts would be computed from the materials sum.
        npd_sum = new MoneyCalc(BigD.big(mat_sum),BigD.big(mNPD));
        if(sd.selectName(idSmet).getNpd_l_var() == 0 || sd.selectName(idSmet).getNpd_l_var() == 2) {
            if (sd.selectName(idSmet).getNPD_var() == 0) {
                npd_txt_mat = "";
            } else {
                if (sd.selectName(idSmet).getNPD_var() == 1) {
                    npd_txt_mat = ctx.getString(R.string.npd_in_mat);
                }
                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_txt_mat = ctx.getString(R.string.npd_to_mat);
                }

                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_sum_mat = npd_sum.getPercentage();
                }
                npd_txt_mat_full = String.format("\n%s: %s %s", npd_txt_mat, NF.fin(npd_sum.getPercentage().doubleValue()), mCur);
            }
        }
        // Only mode-2 amounts are non-zero here, so npdTotal is the part of NPD that raises the
        // total.
        BigDecimal npdTotal = new MoneyCalc(npd_sum_job,npd_sum_mat).getSum();

        // Rates are stored as the raw percentages read from preferences, for example 20 and 4.
        taxes.setNds(mNDS);
        taxes.setNds_sum(nds_sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_sum_act.doubleValue());
        taxes.setNds_txt_act(nds_txt_act);
        taxes.setNpd(mNPD);
        taxes.setNpd_sum_job(npd_sum_job.doubleValue());
        taxes.setNpd_sum_mat(npd_sum_mat.doubleValue());
        taxes.setNpd_txt_job(npd_txt_job);
        taxes.setNpd_txt_mat(npd_txt_mat);
        taxes.setNpd_txt_job_full(npd_txt_job_full);
        taxes.setNpd_txt_mat_full(npd_txt_mat_full);
        taxes.setNpd_sum(npdTotal.doubleValue());
        // The total is summed in this order: total_sum, then add-on NDS, then add-on NPD. With
        // mode 1 for both taxes, it equals plain job plus materials.
        taxes.setSum_total(total_sum.add(nds_sum).add(npdTotal).doubleValue());

        sd.close();
        return taxes;
    }

    //Расчёт НДС и НПД
    public static TypeTaxes taxes_obj(long mainId, double job_sum, double mat_sum) {
        // Mirrors the double-argument taxes_est, with caller-supplied sums. The modes and currency
        // come from the object's main record in DBObjects by mainId, and the amounts, texts and
        // total follow the same rules.
        Context ctx = ForemanApp.ctx;
        TypeTaxes taxes = new TypeTaxes();
        DBObjects od = new DBObjects(ctx);
        String cur = od.Cur(mainId);

        double mNDS = PrefsUtil.nds();
        BigDecimal total_sum = new MoneyCalc(BigD.big(job_sum),BigD.big(mat_sum)).getSum();
        BigDecimal nds_sum = BigDecimal.ZERO;
        String nds_txt = "";
        BigDecimal nds_sum_act = BigDecimal.ZERO;
        String nds_txt_act = "";
        MoneyCalc nds = new MoneyCalc(total_sum,BigD.big(mNDS));
        // Mode 1 shows the NDS amount only; mode 2 also adds it to the total through nds_sum.
        if(od.selectMain(mainId).getNDS_var() == 1) {
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_in), NF.fin(nds.getPercentage().doubleValue()), cur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_in);
        }

        if(od.selectMain(mainId).getNDS_var() == 2){
            nds_sum = nds.getPercentage();
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_to), NF.fin(nds.getPercentage().doubleValue()), cur);
            nds_sum_act= nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_to);
        }

        double mNPD = PrefsUtil.npd();
        BigDecimal npd_sum_job = BigDecimal.ZERO;
        BigDecimal npd_sum_mat = BigDecimal.ZERO;
        BigDecimal npd_sum_total = BigDecimal.ZERO;
        MoneyCalc npd_sum = new MoneyCalc(BigD.big(job_sum),BigD.big(mNPD));
        String npd_txt_job_full = "";
        String npd_txt_job = "";
        // Scope 0 or 1 includes job; scope 0 or 2 includes materials below.
        if(od.selectMain(mainId).getNpd_l_var() == 0 || od.selectMain(mainId).getNpd_l_var() == 1) {
            if (od.selectMain(mainId).getNPD_var() == 0) {
                npd_txt_job = "";
            } else {
                if (od.selectMain(mainId).getNPD_var() == 1) {
                    npd_txt_job = ctx.getString(R.string.npd_in_job);
                }
                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_txt_job = ctx.getString(R.string.npd_to_job);
                }

                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_sum_job = npd_sum.getPercentage();
                }

                npd_txt_job_full = String.format("\n%s: %s %s", npd_txt_job, NF.fin(npd_sum.getPercentage().doubleValue()), cur);
            }
        }
        String npd_txt_mat = "";
        String npd_txt_mat_full = "";
        // Reassigned for materials only after the job block has used the job-based value.
        npd_sum = new MoneyCalc(BigD.big(mat_sum),BigD.big(mNPD));
        if(od.selectMain(mainId).getNpd_l_var() == 0 || od.selectMain(mainId).getNpd_l_var() == 2) {
            if (od.selectMain(mainId).getNPD_var() == 0) {
                npd_txt_mat = "";
            } else {
                if (od.selectMain(mainId).getNPD_var() == 1) {
                    npd_txt_mat = ctx.getString(R.string.npd_in_mat);
                }
                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_txt_mat = ctx.getString(R.string.npd_to_mat);
                }

                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_sum_mat = npd_sum.getPercentage();
                }
                npd_txt_mat_full = String.format("\n%s: %s %s", npd_txt_mat, NF.fin(npd_sum.getPercentage().doubleValue()), cur);
            }
        }
        BigDecimal npdTotal = new MoneyCalc(npd_sum_job,npd_sum_mat).getSum();

        // Raw percentages, as in taxes_est with double sums.
        taxes.setNds(mNDS);
        taxes.setNds_sum(nds_sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_sum_act.doubleValue());
        taxes.setNds_txt_act(nds_txt_act);
        taxes.setNpd(mNPD);
        taxes.setNpd_sum_job(npd_sum_job.doubleValue());
        taxes.setNpd_sum_mat(npd_sum_mat.doubleValue());
        taxes.setNpd_txt_job(npd_txt_job);
        taxes.setNpd_txt_mat(npd_txt_mat);
        taxes.setNpd_txt_job_full(npd_txt_job_full);
        taxes.setNpd_txt_mat_full(npd_txt_mat_full);
        taxes.setNpd_sum(npdTotal.doubleValue());
        taxes.setSum_total(total_sum.add(nds_sum).add(npdTotal).doubleValue());
        // Closed after the last selectMain call, since every mode check reads through od.
        od.close();
        return taxes;
    }


    //Расчёт НДС и НПД
    public static TypeTaxes taxes_est(long idSmet, boolean job, boolean mat) {
        // Fetches the sums itself: the job sum from the Smeta table and the materials sum from the
        // Materials table via SumEstR, each only when its flag is true and zero otherwise. The tax
        // logic then matches the double-argument overload.
        Context ctx = ForemanApp.ctx;
        TypeTaxes taxes = new TypeTaxes();
        DBSmeta sd = new DBSmeta(ctx);
        String mCur = sd.Cur(idSmet);

        BigDecimal job_sum = BigDecimal.ZERO;
        if(job)
            job_sum = BigD.big(sd.SumEstR("Smeta", idSmet));
        else
            job_sum = BigDecimal.ZERO;

        BigDecimal mat_sum = BigDecimal.ZERO;
        if(mat)
            mat_sum = BigD.big(sd.SumEstR("Materials", idSmet));
        else
            mat_sum = BigDecimal.ZERO;

        // With both flags false, total_sum is zero. The texts still follow the record's modes.
        BigDecimal total_sum = new MoneyCalc(job_sum,mat_sum).getSum();
        double mNDS = PrefsUtil.nds();
        BigDecimal nds_sum = BigDecimal.ZERO;
        String nds_txt = "";
        BigDecimal nds_sum_act = BigDecimal.ZERO;
        String nds_txt_act = "";
        MoneyCalc nds = new MoneyCalc(total_sum,BigD.big(mNDS));
        if(sd.selectName(idSmet).getNDS_var() == 1) {
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_in), NF.fin(nds.getPercentage().doubleValue()), mCur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_in);
        }
        if(sd.selectName(idSmet).getNDS_var() == 2){
            nds_sum = nds.getPercentage();
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_to), NF.fin(nds.getPercentage().doubleValue()), mCur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_to);
        }

        double npd = PrefsUtil.npd();
        BigDecimal npd_sum_job = BigDecimal.ZERO;
        BigDecimal npd_sum_mat = BigDecimal.ZERO;
        BigDecimal npd_sum_total = BigDecimal.ZERO;
        // Built from the fetched job sum; it is replaced by a materials-based value below, once
        // the job block has used it.
        MoneyCalc npd_sum = new MoneyCalc(job_sum,BigD.big(npd));
        String npd_txt_job_full = "";
        String npd_txt_job = "";
        if(sd.selectName(idSmet).getNpd_l_var() == 0 || sd.selectName(idSmet).getNpd_l_var() == 1) {
            if (sd.selectName(idSmet).getNPD_var() == 0) {
                npd_txt_job = "";
            } else {
                if (sd.selectName(idSmet).getNPD_var() == 1) {
                    npd_txt_job = ctx.getString(R.string.npd_in_job);
                }
                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_txt_job = ctx.getString(R.string.npd_to_job);
                }

                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_sum_job = npd_sum.getPercentage();
                }

                npd_txt_job_full = String.format("\n%s: %s %s", npd_txt_job, NF.fin(npd_sum.getPercentage().doubleValue()), mCur);
            }
        }
        String npd_txt_mat = "";
        String npd_txt_mat_full = "";
        npd_sum = new MoneyCalc(mat_sum,BigD.big(npd));
        if(sd.selectName(idSmet).getNpd_l_var() == 0 || sd.selectName(idSmet).getNpd_l_var() == 2) {
            if (sd.selectName(idSmet).getNPD_var() == 0) {
                npd_txt_mat = "";
            } else {
                if (sd.selectName(idSmet).getNPD_var() == 1) {
                    npd_txt_mat = ctx.getString(R.string.npd_in_mat);
                }
                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_txt_mat = ctx.getString(R.string.npd_to_mat);
                }

                if (sd.selectName(idSmet).getNPD_var() == 2) {
                    npd_sum_mat = npd_sum.getPercentage();
                }
                npd_txt_mat_full = String.format("\n%s: %s %s", npd_txt_mat, NF.fin(npd_sum.getPercentage().doubleValue()), mCur);
            }
        }

        // Holds only add-on NPD amounts, those from mode 2.
        BigDecimal npdT = new MoneyCalc(npd_sum_job,npd_sum_mat).getSum();

        // Unlike the other three tax methods, this one stores the rates as multipliers. 20 percent
        // becomes 20 / 100 + 1 = 1.2, and 4 percent becomes 1.04, so a reader of TypeTaxes must
        // know which method produced it.
        taxes.setNds(mNDS/100 + 1);
        taxes.setNds_sum(nds_sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_sum_act.doubleValue());
        taxes.setNds_txt_act(nds_txt_act);
        taxes.setNpd(npd/100 + 1);
        taxes.setNpd_sum_job(npd_sum_job.doubleValue());
        taxes.setNpd_sum_mat(npd_sum_mat.doubleValue());
        taxes.setNpd_txt_job(npd_txt_job);
        taxes.setNpd_txt_mat(npd_txt_mat);
        taxes.setNpd_txt_job_full(npd_txt_job_full);
        taxes.setNpd_txt_mat_full(npd_txt_mat_full);
        taxes.setNpd_sum(npdT.doubleValue());
        // Grand total: the fetched sums plus any add-on NDS and NPD.
        taxes.setSum_total(total_sum.add(nds_sum).add(npdT).doubleValue());

        sd.close();
        return taxes;
    }

    //Расчёт НДС и НПД
    public static TypeTaxes taxes_obj(long mainId, boolean job, boolean mat) {
        // Fetches the sums through SumMainR on the Smeta and Materials tables for mainId, each
        // only when its flag is true. It then applies the object record's modes like the other tax
        // methods.
        Context ctx = ForemanApp.ctx;
        TypeTaxes taxes = new TypeTaxes();
        DBObjects od = new DBObjects(ctx);
        String cur = od.Cur(mainId);

        BigDecimal job_sum = BigDecimal.ZERO;
        if(job)
            job_sum = BigD.big(od.SumMainR("Smeta", mainId));
        else
            job_sum = BigDecimal.ZERO;

        BigDecimal mat_sum = BigDecimal.ZERO;
        if(mat)
            mat_sum = BigD.big(od.SumMainR("Materials",mainId));
        else
            mat_sum = BigDecimal.ZERO;

        // Read once, used for the NDS amount and stored unchanged in TypeTaxes.
        double mNDS = PrefsUtil.nds();
        BigDecimal total_sum = new MoneyCalc(job_sum,mat_sum).getSum();
        BigDecimal nds_sum = BigDecimal.ZERO;
        String nds_txt = "";
        BigDecimal nds_sum_act = BigDecimal.ZERO;
        String nds_txt_act = "";
        MoneyCalc nds = new MoneyCalc(total_sum,BigD.big(mNDS));
        if(od.selectMain(mainId).getNDS_var() == 1) {
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_in), NF.fin(nds.getPercentage().doubleValue()), cur);
            nds_sum_act = nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_in);
        }

        // Only mode 2 contributes to Sum_total through nds_sum; mode 1 sets the display fields
        // only.
        if(od.selectMain(mainId).getNDS_var() == 2){
            nds_sum = nds.getPercentage();
            nds_txt = String.format("\n%s: %s %s", ctx.getString(R.string.nds_to), NF.fin(nds.getPercentage().doubleValue()), cur);
            nds_sum_act= nds.getPercentage();
            nds_txt_act = ctx.getString(R.string.nds_to);
        }

        double npd = PrefsUtil.npd();
        BigDecimal npd_sum_job = BigDecimal.ZERO;
        BigDecimal npd_sum_mat = BigDecimal.ZERO;
        BigDecimal npd_sum_total = BigDecimal.ZERO;
        MoneyCalc npd_sum = new MoneyCalc(job_sum,BigD.big(npd));
        String npd_txt_job_full = "";
        String npd_txt_job = "";
        if(od.selectMain(mainId).getNpd_l_var() == 0 || od.selectMain(mainId).getNpd_l_var() == 1) {
            if (od.selectMain(mainId).getNPD_var() == 0) {
                npd_txt_job = "";
            } else {
                if (od.selectMain(mainId).getNPD_var() == 1) {
                    npd_txt_job = ctx.getString(R.string.npd_in_job);
                }
                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_txt_job = ctx.getString(R.string.npd_to_job);
                }

                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_sum_job = npd_sum.getPercentage();
                }

                npd_txt_job_full = String.format("\n%s: %s %s", npd_txt_job, NF.fin(npd_sum.getPercentage().doubleValue()), cur);
            }
        }
        String npd_txt_mat = "";
        String npd_txt_mat_full = "";
        // Reassigned for materials only after the job block has used the job-based value.
        npd_sum = new MoneyCalc(mat_sum,BigD.big(npd));
        if(od.selectMain(mainId).getNpd_l_var() == 0 || od.selectMain(mainId).getNpd_l_var() == 2) {
            if (od.selectMain(mainId).getNPD_var() == 0) {
                npd_txt_mat = "";
            } else {
                if (od.selectMain(mainId).getNPD_var() == 1) {
                    npd_txt_mat = ctx.getString(R.string.npd_in_mat);
                }
                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_txt_mat = ctx.getString(R.string.npd_to_mat);
                }

                if (od.selectMain(mainId).getNPD_var() == 2) {
                    npd_sum_mat = npd_sum.getPercentage();
                }
                npd_txt_mat_full = String.format("\n%s: %s %s", npd_txt_mat, NF.fin(npd_sum.getPercentage().doubleValue()), cur);
            }
        }
        BigDecimal npdT = new MoneyCalc(npd_sum_job,npd_sum_mat).getSum();

        taxes.setNds(mNDS);
        taxes.setNds_sum(nds_sum.doubleValue());
        taxes.setNds_txt(nds_txt);
        taxes.setNds_sum_act(nds_sum_act.doubleValue());
        taxes.setNds_txt_act(nds_txt_act);
        // Raw NPD percentage, unlike taxes_est with flags, which stores a multiplier.
        taxes.setNpd(npd);
        taxes.setNpd_sum_job(npd_sum_job.doubleValue());
        taxes.setNpd_sum_mat(npd_sum_mat.doubleValue());
        taxes.setNpd_txt_job(npd_txt_job);
        taxes.setNpd_txt_mat(npd_txt_mat);
        taxes.setNpd_txt_job_full(npd_txt_job_full);
        taxes.setNpd_txt_mat_full(npd_txt_mat_full);
        taxes.setNpd_sum(npdT.doubleValue());
        taxes.setSum_total(total_sum.add(nds_sum).add(npdT).doubleValue());

        // Closed after the last selectMain call.
        od.close();
        return taxes;
    }

    /**
     * Turns the text field into a multiplier. A lone . or - counts as unfinished input and yields
     * 1. In ratio mode the typed number is used directly when Ftr.et reports false, and otherwise
     * the ratio stays 1; in percent mode the number is taken as a percentage change.
     */
    public static double Ratio(EditText edit) {
        double mRatio = 1;
        if (edit.getText().toString().equals("."))
            return 1;
        if(edit.getText().toString().equals("-")){
            return 1;
        }
        // The mode comes from PrefsUtil.ratio_var, not from ratio_var in this class.
        if(PrefsUtil.ratio_var()) {
            if (!Ftr.et(edit))
                mRatio = Ftr.getF(edit);

        }
        else{
            // Worked values, taking getF as returning the typed number: 15 gives nPerc 0.15 and a
            // ratio of 1.15; -15 gives 0.85; 0 goes to the else branch and gives 1 - 0 = 1.
            double mPerc = 0;
            if(!Ftr.et(edit))
                mPerc = Ftr.getF(edit);
            double nPerc = Math.abs(mPerc) / 100;
            // The sign picks the direction: a positive value raises the ratio, and zero or a
            // negative value lowers it. A value below -100 gives a negative ratio; for example,
            // -150 gives 1 - 1.5 = -0.5.
            if(mPerc > 0){
                mRatio = nPerc + 1;
            }
            else
                mRatio = 1 - nPerc;
        }
        return mRatio;
    }

    /**
     * Same percent conversion as the percent branch of Ratio, but independent of the ratio
     * preference, so the field is always read as a percentage.
     */
    public static double PercRatio(EditText editText){
        double mRatio = 1;
        if (editText.getText().toString().equals("."))
            return 1;
        if(editText.getText().toString().equals("-")){
            return 1;
        }
        double mPerc = 0;
        // When Ftr.et reports true, mPerc stays 0 and the result is 1, the neutral multiplier.
        if(!Ftr.et(editText))
            mPerc = Ftr.getF(editText);
        double nPerc = Math.abs(mPerc) / 100;
        if(mPerc > 0){
            mRatio = nPerc + 1;
        }
        else
            mRatio = 1 - nPerc;
        return mRatio;
    }

    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
}
