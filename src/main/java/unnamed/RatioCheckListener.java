/*
 * Maps the checked radio button of the percent dialog onto the dialog's ratioMode field, which the
 * dialog reads later. It keeps only the dialog reference given at construction.
 */
package unnamed;

import android.widget.RadioGroup;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.dialogs.DialogPercent;

/**
 * Radio group of DialogPercent: state_down sets mode 1 (the percent raises the price), state_up
 * mode 0 (it lowers it), as the dialog itself checks them when it opens.
 */
public class RatioCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final DialogPercent dialog;

    public RatioCheckListener(DialogPercent dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id, including -1 when the check is cleared, leaves ratioMode as it
        // was.
        if (checkedId == R.id.state_down) dialog.ratioMode = 1;
        else if (checkedId == R.id.state_up) dialog.ratioMode = 0;
    }
}
