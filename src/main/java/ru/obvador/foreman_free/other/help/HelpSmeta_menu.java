/*
 * A second-level help menu for estimates. Its layout buttons call onClick, which opens the
 * HelpSmeta article screen with the string chosen for the pressed button.
 */
package ru.obvador.foreman_free.other.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;

public class HelpSmeta_menu extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_smeta_menu);	
	}
	
	// обработчик кнопок, назначенный в разметке
	public void onClick(View view) {
		// One intent is built before the switch and filled in per button; an id not listed in the
		// cases leaves it unused and nothing starts.
		Intent intent = new Intent(this, HelpSmeta.class);
		switch(view.getId()){
		case R.id.button1 : 
			intent.putExtra("text", getString(R.string.msm_photo));
			startActivity(intent);
			break;
		case R.id.button2 : 
			intent.putExtra("text", getString(R.string.msm_fvr));
			startActivity(intent);
			break;
		case R.id.button4 : 
			intent.putExtra("text", getString(R.string.msm_nomenklatura));
			// Only this entry passes an image and a subtext; the other entries show text alone.
			intent.putExtra("scr", R.drawable.img_smeta_nomen);
			intent.putExtra("text2", getString(R.string.msm_nomen_more));
			startActivity(intent);
			break;
		case R.id.button5 : 
			intent.putExtra("text", getString(R.string.msm_vkr));
			startActivity(intent);
			break;
		case R.id.button6 : 
			intent.putExtra("text", getString(R.string.msm_index));
			startActivity(intent);
			break;
		}	
		
	}
	
}
