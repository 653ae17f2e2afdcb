/*
 * Computes a fence materials estimate and formats it as styled text. The constructor reads the
 * JSON settings row named "fence_light" from the settings table into a TPrefs and copies its
 * prices, sizes and option choices into fields. Callers then fill the public list l with side
 * lengths and call Calc. Calc works out pillars, sheets, rails, screws, and either ready concrete
 * or its mix, sums their costs and builds the text. Calc adds onto running totals, so reset must
 * run between calculations on the same instance.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.calc.fence_light.TPrefs;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Result {

	Context ctx = ForemanApp.ctx;
	private String currency, tab_name = "fence_light";
	private double ProfList, profListArea, profListPrice, Lagi, Sand, pillarInterval, profListWR,
			sandBag, sandPrice, gravelBag, sandVarPrice, sand_weight_bag,
			allLen, pillarPrice, pillarSum, gravelSum, sandSum, jobSum, gravelVarPrice,
			ConcreteSum, ConcreteVol, Gravel, cemBag, cemSum, cemV, cemPrice, cem_weight_bag,
			lagiSum, jumpPrice, jumpLen, jumpKol, allSum, ConcretePrice, sandKol, gravelKol,
			cemKol, screwSum, screwPrice, grvel_weight_bag, concreteKol, profListSum;
	private int screw, pillar, pillarLength;
	private String filename;
	private ArrayList<Double> allSide = new ArrayList<>();
	/**
	 * Side lengths in metres, one entry per fence side, filled by callers before Calc.
	 */
	public ArrayList<Double> l = new ArrayList<>();
	DBSave mDBConnector;
	long id;
	long object_id;
	boolean save;
	/**
	 * Parsed settings; Calc reads getConcrete_check from it again when choosing which costs go
	 * into the total.
	 */
	TPrefs json;

	/**
	 * Settings are read only once, here, so values saved later reach only a new Result.
	 */
	public Result() {
		mDBConnector = new DBSave(ctx);
		currency = PrefsUtil.currency();
		Read();
	}

	/**
	 * Finds the settings row whose name equals tab_name and lets Gson parse its json column. The
	 * row must exist: with no match, moveToFirst fails and reading the column throws.
	 */
	private TPrefs getData() {
		Cursor cursor = mDBConnector.mDB.query("settings", null, "name = ?",
				new String[]{tab_name}, null, null, null);
		cursor.moveToFirst();
		TPrefs t;
		Type type = new TypeToken<TPrefs>() {
		}.getType();
		Gson gson = new Gson();
		t = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), type);
		cursor.close();
		return t;
	}

	private void Read() {

		json = getData();
		profListPrice = json.getProf_l_price();
		profListWR = json.getProf_l_wr();

		double var_price = json.getProf_l_width();
		double var_length = json.getProf_l_length();

		int var = json.getProf_l_var_price();
		// Option 0 keeps a factor of 1; any other value multiplies the sheet price by width times
		// length, e.g. 1.15 × 2 gives 2.3 per sheet.
		profListArea = (var == 0) ? 1 : var_price * var_length;

		pillarPrice = json.getPillars_price();

		var = json.getPillars_var_price();
		// Pillar cost is count × pillarLength × price, so option 0 charges three times the price
		// per pillar.
		pillarLength = (var == 0) ? 3 : 1;

		jumpPrice = json.getJump_price();

		var_price = json.getJump_length();
		var = json.getJump_var_price();
		jumpLen = (var == 0) ? 1 : var_price;

		var = json.getJump_rows();
		// A setting of 2 gives two rows of rails along the whole length; any other value gives
		// three.
		jumpKol = var == 2 ? 2 : 3;

		screwPrice = json.getScrew_price();

		concreteKol = json.getConcrete_quantity();

		if (json.getConcrete_check()) {
			ConcretePrice = 0;

			// mix amounts per cubic metre, indexed by concrete mark
			int[] conc_kol_cem = {194, 225, 256, 287, 350, 377, 413, 443};
			// The mark indexes eight-entry tables, so it must lie in 0..7 or the lookup throws.
			cemKol = conc_kol_cem[json.getConcrete_mark()];

			int[] conc_kol_sand = {733, 715, 700, 678, 639, 622, 600, 579};
			sandKol = conc_kol_sand[json.getConcrete_mark()];

			int[] conc_kol_grv = {1252, 1243, 1234, 1227, 1212, 1206, 1198, 1192};
			gravelKol = conc_kol_grv[json.getConcrete_mark()];

			cemPrice = json.getCem_price();
			cem_weight_bag = json.getCem_bag_weight();

			sandPrice = json.getSand_price();
			sand_weight_bag = json.getSand_bag_weight();
			var = json.getSand_var_price();
			// With 1000, Calc charges sand per started thousand kilograms instead of per bag.
			sandVarPrice = var == 0 ? 1 : 1000;

			grvel_weight_bag = json.getGravel_bag_weight();

			var = json.getGravel_var_price();
			gravelVarPrice = var == 0 ? 1 : 1000;
			gravelPrice = json.getGravel_price();
		} else {
			cemPrice = 0;
			cemKol = 0;
			cem_weight_bag = 0;

			sandPrice = 0;
			sandKol = 0;
			sand_weight_bag = 0;
			sandVarPrice = 0;

			gravelPrice = 0;
			gravelKol = 0;
			grvel_weight_bag = 0;
			gravelVarPrice = 0;

			// Without the mix, all mix amounts and prices are zero, so only the ready-concrete
			// price adds cost.
			ConcretePrice = json.getConcrete_price();
		}
		jobPrice = json.getJob_price();
	}

	private double gravelPrice, jobPrice;

	/**
	 * Clears every running total and both lists. Calc adds onto these, so calling it twice without
	 * reset doubles the counts and repeats the side lines.
	 */
	void reset() {
		profListSum = Lagi = Sand = sandBag
				= sandSum = gravelSum = gravelBag = Gravel
				= allSum = allLen = screwSum = lagiSum
				= cemV = cemBag = cemSum = Gravel
				= ConcreteVol = ConcreteSum = jobSum
				= pillarInterval = pillarSum = 0;
		ProfList = screw = pillar = 0;
		allSide.clear();
		l.clear();
	}

	public SpannableStringBuilder Calc() {
		allLen = 0;
		for (int i = 0; i < l.size(); i++) {
			allLen += l.get(i);
			// Splits the side into the fewest equal spans no longer than 3: a 10 m side gives
			// ceil(10/3) = 4 spans of 2.5 m, and 10 / 2.5 = 4 pillars.
			pillarInterval = l.get(i) / Math.ceil(l.get(i)/3);
			allSide.add(pillarInterval);
			// Only the first side adds its starting pillar; later sides share the previous side's
			// end. A single 10 m side therefore needs 5 pillars.
			pillar += (i == 0) ? (int) Math.ceil(l.get(i) / pillarInterval) + 1
					: (int) Math.ceil(l.get(i) / pillarInterval);
		}
		// Sheets are total length divided by prof_l_wr; the count is rounded up only when it is
		// priced and printed.
		ProfList += allLen / profListWR;
		profListSum += Math.ceil(ProfList) * profListArea * profListPrice;

		pillarSum += pillar  * pillarLength * pillarPrice;
		Lagi += (allLen / jumpLen) * jumpKol;
		lagiSum += Math.ceil(Lagi) * jumpPrice;

		// One screw per 0.3 of rail length. For 10 m with two rows and jumpLen 1, Lagi is 20 and
		// ceil(20 / 0.3) = 67 screws.
		screw += (int) Math.ceil((Lagi * jumpLen) / 0.3);
		screwSum += screw * screwPrice;

		// Volume is the per-pillar quantity times the pillar count; ready concrete is charged per
		// started unit of volume.
		ConcreteVol += pillar * concreteKol;
		ConcreteSum += Math.ceil(ConcreteVol) * ConcretePrice;

		cemV += cemKol * ConcreteVol;
		// Cement amount divided by bag weight, rounded up to whole bags.
		cemBag += Math.ceil(cemV / cem_weight_bag);
		cemSum += (int) Math.ceil(cemBag) * cemPrice;

		Sand += sandKol * ConcreteVol;
		sandBag += Math.ceil(Sand / sand_weight_bag);
		// Per-thousand pricing rounds the kilograms up to whole thousands; otherwise the bag count
		// is charged.
		sandSum += (sandVarPrice == 1000 ? Math.ceil(Sand / sandVarPrice) : sandBag) * sandPrice;

		Gravel += gravelKol * ConcreteVol;
		gravelBag += Math.ceil(Gravel / grvel_weight_bag);
		gravelSum += (gravelVarPrice == 1000 ? Math.ceil(Gravel / gravelVarPrice) : gravelBag) * gravelPrice;

		// Labour is assigned rather than accumulated and priced per metre of total length.
		jobSum = allLen * jobPrice;

		// Mix costs enter the total only when concrete_check is set; otherwise the ready-concrete
		// sum does.
		allSum += ((json.getConcrete_check())
				? profListSum + pillarSum + lagiSum + screwSum + cemSum + sandSum + gravelSum + jobSum
				: profListSum + pillarSum + lagiSum + screwSum + ConcreteSum + jobSum);
		StringBuilder sBuilder = new StringBuilder();

		for (int i = 0; i < allSide.size(); i++) {
			sBuilder.append("\n").append(ctx.getString(R.string.text_int, String.valueOf(i + 1),
					NFV.num(allSide.get(i)))).append(" м.");
		}
		sBuilder.append("\n\n");

		String s = String.format("Общая длина: %s м.\n", NF.num(Math.ceil(allLen)));
		String prof = String.format("Профлист: %s шт. - %s %s", NF.num(Math.ceil(ProfList)), NF.fin(profListSum), currency);
		String stolb = String.format("\nСтолбы: %s шт. (%s м.) - %s %s", NF.num(pillar),NF.fin((double) (pillar*3)), NF.fin(pillarSum), currency);
		// With jumpLen 1 the rails are listed in metres, otherwise in pieces.
		String lagi = (jumpLen == 1) ?
				String.format("\nЛаги: %s м. - %s %s", NF.num(Math.ceil(Lagi)), NF.fin(lagiSum), currency) :
				String.format("\nЛаги: %s шт. - %s %s", NF.num(Math.ceil(Lagi)), NF.fin(lagiSum), currency);
		String screws = String.format("\nСаморезы: %s шт. - %s %s", NF.num(Math.ceil(screw)), NF.fin(screwSum), currency);
		String job = (jobSum == 0) ? "" : String.format("\nРабота: %s %s", NF.fin(jobSum), currency);
		String mat_sand = (sandKol == 0) ? "" : String.format(" (%s меш.)", NF.fin(Math.ceil(Sand / sand_weight_bag)));
		String mat_grv = (gravelKol == 0) ? "" : String.format(" (%s меш.)", NF.fin(Math.ceil(Gravel / grvel_weight_bag)));
		// A zero ready-concrete price selects the mix breakdown, which is always the case when
		// concrete_check is set.
		Spanned prof_conc = (ConcretePrice == 0) ? ViewUtils.fromHtml(String.format("<br>Бетон: %s %s<br>Цемент: %s кг. (%s меш.) - %s %s" +
						"<br>Песок: %s кг.%s - %s %s<br>Щебень: %s кг.%s - %s %s",
				NFV.num(ConcreteVol), ctx.getString(R.string.unit_html_m3),
				NFV.num(cemV), NF.fin(cemBag), NF.fin(cemSum), currency,
				NF.fin(Sand), mat_sand, NF.fin(sandSum), currency,
				NF.fin(Gravel), mat_grv, NF.fin(gravelSum), currency)) :
				ViewUtils.fromHtml(String.format("<br>Бетон: %s %s - %s %s",
						NFV.num(ConcreteVol), ctx.getString(R.string.unit_html_m3),
						NF.fin(ConcreteSum), currency));
		String total = String.format("\nОбщая сумма: %s %s", NF.fin(allSum), currency);

		return new SpannableStringBuilder().append(s).append(ctx.getString(R.string.text_shag)).
				append(sBuilder).append(prof).append(stolb).append(lagi).append(screws).
				append(prof_conc).append(job).append(total);
	}
}
