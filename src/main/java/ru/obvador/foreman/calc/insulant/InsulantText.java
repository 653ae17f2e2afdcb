/*
 * Builds the display lines for insulation results from InsulantListWall's shared list. Each method
 * first adds a total-area line followed by Converter.dop_s_ text when its total is non-zero. It
 * then adds a bracketed deducted-area line followed by Converter.min_s_ text when Converter.min_S
 * is non-zero. The two methods differ only in the total they read, SoftInsulant.S or
 * PpsInsulant.square. If both values are zero, the list comes back empty.
 */
package ru.obvador.foreman.calc.insulant;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.tools.filters.NF;

public class InsulantText {

	/**
	 * These are read once when the class loads, so ForemanApp.ctx must be set before first use.
	 */
	static String square = ForemanApp.ctx.getString(R.string.square);
	static String and_min_area = ForemanApp.ctx.getString(R.string.and_min_area);
	static String unit_2_m = ForemanApp.ctx.getString(R.string.unit_2_m);

	public static ArrayList<String> TextSSoft(){
		ArrayList<String> arr = new ArrayList<>();
		
		if (SoftInsulant.S != 0) {
			arr.add(String.format("%s: %s %s", square, NF.num(Float.valueOf(SoftInsulant.S)), unit_2_m));
			arr.add(Converter.dop_s_(InsulantListWall.arr_insulant));
		}

		if (Converter.min_S(InsulantListWall.arr_insulant) != 0) {
			arr.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Float.valueOf(Converter.min_S(InsulantListWall.arr_insulant))), unit_2_m));
			arr.add(Converter.min_s_(InsulantListWall.arr_insulant));
		}
		
		return arr;
		
	}

	public static ArrayList<String> TextSPps(){
		ArrayList<String> arr = new ArrayList<>();
		if (PpsInsulant.square != 0) {
			arr.add(String.format("%s: %s %s", square, NF.num(Float.valueOf(PpsInsulant.square)), unit_2_m));
			arr.add(Converter.dop_s_(InsulantListWall.arr_insulant));
		}

		if (Converter.min_S(InsulantListWall.arr_insulant) != 0) {
			arr.add(String.format("(%s: %s %s)", and_min_area, NF.fin(Float.valueOf(Converter.min_S(InsulantListWall.arr_insulant))), unit_2_m));
			arr.add(Converter.min_s_(InsulantListWall.arr_insulant));
		}

		return arr;
		
	}
}
