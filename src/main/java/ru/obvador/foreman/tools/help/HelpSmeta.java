/*
 * Shows a help page with two text blocks and an optional drawable between them, all read from the
 * launching Intent's extras "text", "text2" and "scr".
 */
package ru.obvador.foreman.tools.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpSmeta extends BaseActivity {

    ImageView scr;
    TextView txt, txt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_);

        scr = findViewById(R.id.scr);
        txt = findViewById(R.id.txt);
        txt2 = findViewById(R.id.txt2);
        txt.setText(getIntent().getStringExtra("text"));
        // Menus that set only "text" leave this block empty, because the extra comes back null.
        txt2.setText(getIntent().getStringExtra("text2"));

        // Zero is the "no image" value, since getIntExtra returns it when "scr" is absent.
        if (getIntent().getIntExtra("scr",0) !=0){
            scr.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getIntent().getIntExtra("scr",0),null));
        }
    }
}
