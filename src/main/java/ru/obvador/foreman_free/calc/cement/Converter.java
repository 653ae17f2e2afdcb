/*
 * Converts the volume list to and from one string for storage: each entry's seven fields are
 * joined with ￫, and each entry ends with ¦.
 */
package ru.obvador.foreman_free.calc.cement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Converter {
	/**
	 * Missing map values are written as "null"; the field order must match the indexes read back
	 * in arr(String).
	 */
	public static String arr(ArrayList<Map<String, String>> arr) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < arr.size(); i++ ) {
			s.append(arr.get(i).get("position")).append("￫")
					.append(arr.get(i).get("name")).append("￫")
					.append(arr.get(i).get("l")).append("￫")
					.append(arr.get(i).get("w")).append("￫")
					.append(arr.get(i).get("h")).append("￫")
					.append(arr.get(i).get("v")).append("￫")
					.append(arr.get(i).get("kol"))
					.append("¦");
		}
		return s.toString();
	}
	public static ArrayList<Map<String, String>> arr(String s) {
		ArrayList<Map<String, String>> arrayList = new ArrayList<>();
		// An empty string gives an empty list; the final ¦ adds no empty entry because split drops
		// trailing empty strings.
		if (s.length() != 0) {
			String[] item = s.split("¦");

			for (String value : item) {
				// Limit -1 keeps empty trailing fields, so an entry with an empty kol still yields
				// seven parts.
				String[] child = value.split("￫", -1);

				Map<String, String> d = new HashMap<>();
				d.put("position", child[0]);
				d.put("name", child[1]);
				d.put("l", child[2]);
				d.put("w", child[3]);
				d.put("h", child[4]);
				d.put("v", child[5]);
				d.put("kol", child[6]);

				arrayList.add(d);
			}
		}
		return arrayList;
	}
}
