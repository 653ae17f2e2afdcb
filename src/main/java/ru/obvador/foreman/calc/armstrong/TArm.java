/*
 * Holds one calculation's saved inputs (two dimensions, the cell-size choice and the note) in the
 * shape Gson writes to and reads from the json column. The dimension setters parse the EditText
 * contents through Ftr.getD.
 */
package ru.obvador.foreman.calc.armstrong;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import ru.obvador.foreman.tools.filters.Ftr;

public class TArm {

	@SerializedName("a")
	double a;

	@SerializedName("b")
	double b;

	@SerializedName("note")
	String note;

	@SerializedName("var_cell")
	int var_cell;

	public double getA() {
		return a;
	}

	public double getB() {
		return b;
	}

	public int getVar_cell() {
		return var_cell;
	}

	public String getNote() {
		return note;
	}

	public void setA(EditText A) {
		this.a = Ftr.getD(A);
	}

	public void setB(EditText B) {
		this.b = Ftr.getD(B);
	}

	public void setVar_cell(int var_cell) {
		this.var_cell = var_cell;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
