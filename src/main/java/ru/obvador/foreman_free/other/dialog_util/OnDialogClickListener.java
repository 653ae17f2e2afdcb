/*
 * Callback that receives dialog input with its caller-chosen result code.
 */
package ru.obvador.foreman_free.other.dialog_util;

public interface OnDialogClickListener {
	void onDialogResult(String result, int resultCode);
}
