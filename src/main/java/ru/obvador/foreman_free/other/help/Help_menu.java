/*
 * The top-level help menu. Each button opens a HelpSmeta article with its own text, except the
 * estimate button, which opens the nested HelpSmeta_menu instead.
 */
package ru.obvador.foreman_free.other.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;

public class Help_menu extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_menu);		
	}
 
	// обработчик кнопок, назначенный в разметке
	public void onClick(View view) {
		// Articles open in HelpSmeta rather than Help, so each one gets the subtext view, which
		// stays empty because no "text2" is passed here.
		Intent intent = new Intent(this, HelpSmeta.class);
		switch(view.getId()){
		case R.id.button1 : 
			intent.putExtra("text", getString(R.string.mm_backup));
			startActivity(intent);
			break;
		case R.id.button2 : 
			intent.putExtra("text", getString(R.string.mm_menu));
			startActivity(intent);
			break;
		case R.id.button3 : 
			intent.putExtra("text", getString(R.string.msm_common));
			startActivity(intent);
			break;
		case R.id.button4 : 
			// This case ignores the prepared article intent and starts the submenu.
			startActivity(new Intent(this, HelpSmeta_menu.class));
			break;
		case R.id.button5 : 
			intent.putExtra("text", getString(R.string.mm_report));
			startActivity(intent);
			break;
		}			
	}
}
