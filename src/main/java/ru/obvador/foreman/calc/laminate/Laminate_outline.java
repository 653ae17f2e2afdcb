/*
 * Shows a single outline image as the whole screen, under the laminate title.
 */
package ru.obvador.foreman.calc.laminate;

import android.os.Bundle;
import android.widget.ImageView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

/**
 * The laying outline of the panels: the drawing for side A, or for side B when the extra
 * "side_a" is false.
 */
public class Laminate_outline extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView outline = new ImageView(this);
        // Without the extra, the default true picks lam_a; only an explicit false picks lam_b.
        outline.setImageResource(getIntent().getBooleanExtra("side_a", true) ? R.drawable.lam_a : R.drawable.lam_b);
        setContentView(outline);
        setTitle(R.string.laminate);
    }
}
