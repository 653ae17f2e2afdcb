package cn.bertsir.zbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Stand-in for the zbar QR scanner (cn.bertsir.zbar.QrManager), a camera device. startScan asks
 * for the text of the receipt code in a dialog (typed, or pasted from elsewhere) and hands it to
 * the callback as the scan result; cancelling the dialog reports nothing, as a closed scanner does.
 */
public class QrManager {

    private static final QrManager instance = new QrManager();

    public static QrManager getInstance() {
        return instance;
    }

    /**
     * The config is ignored here, while zbar's init keeps it to set up its scan screen.
     */
    public QrManager init(QrConfig config) {
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        EditText code = new EditText(activity);
        code.setId(android.R.id.edit);
        code.setHint("t=...&s=...");
        new AlertDialog.Builder(activity)
                .setTitle("Код чека")
                .setView(code)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        callback.onScanSuccess(new ScanResult(code.getText().toString())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }

    /**
     * The text read from the code.
     */
    public static class ScanResult {
        private final String content;

        public ScanResult(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
