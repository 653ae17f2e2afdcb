/*
 * Shows a single help page: the text and an optional drawable both come from the Intent extras the
 * launching screen supplied.
 */
package ru.obvador.foreman.tools.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class Help extends BaseActivity {

    ImageView scr;
    TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        scr = findViewById(R.id.scr);
        txt = findViewById(R.id.txt);
        txt.setText(getIntent().getStringExtra("text"));
        // A zero "scr" extra, which is also the default when the extra is absent, means no
        // picture, so the ImageView keeps whatever the layout gives it.
        if (getIntent().getIntExtra("scr",0) !=0){
            scr.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getIntent().getIntExtra("scr",0),null));
        }
    }
}
