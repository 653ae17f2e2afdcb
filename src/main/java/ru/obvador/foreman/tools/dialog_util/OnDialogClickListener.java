package ru.obvador.foreman.tools.dialog_util;

public interface OnDialogClickListener {
    /**
     * saveAsNew is 1 when save was chosen, otherwise 0.
     */
    void onDialogResult(String input, int requestCode, int saveAsNew);
}
