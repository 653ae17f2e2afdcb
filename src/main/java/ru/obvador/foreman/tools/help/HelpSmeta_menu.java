/*
 * Lists estimate help topics and opens HelpSmeta for the chosen one, passing the topic's text as
 * extras. Only the price topic also sends a picture and a second text block.
 */
package ru.obvador.foreman.tools.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpSmeta_menu extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_smeta_main);
    }

    /**
     * Dispatches on the clicked view's id. Each case fills the shared intent and starts it, and an
     * id without a case starts nothing.
     */
    public void onClick(View v){
        Intent intent = new Intent(this, HelpSmeta.class);
        switch (v.getId()){
            case R.id.button1:
                intent.putExtra("text", getString(R.string.smeta_help_start));
                startActivity(intent);
                break;
            case R.id.button2:
                intent.putExtra("text", getString(R.string.smeta_help_details));
                startActivity(intent);
                break;
            // This is the only topic that fills all three extras HelpSmeta reads. The others leave
            // "scr" at its zero default, so no image appears.
            case R.id.button4:
                intent.putExtra("text", getString(R.string.smeta_help_price));
                intent.putExtra("scr", R.drawable.help_price);
                intent.putExtra("text2", getString(R.string.smeta_help_price_2));
                startActivity(intent);
                break;
            case R.id.button5:
                intent.putExtra("text", getString(R.string.smeta_help_clients));
                startActivity(intent);
                break;
            case R.id.button6:
                intent.putExtra("text", getString(R.string.smeta_help_prefs));
                startActivity(intent);
                break;
            case R.id.button7:
                intent.putExtra("text", getString(R.string.smeta_help_share));
                startActivity(intent);
                break;
            case R.id.button8:
                // This topic reuses a string named for the object help, so editing it changes the
                // object help menu too.
                intent.putExtra("text", getString(R.string.object_help_logo));
                startActivity(intent);
                break;
        }
    }
}
