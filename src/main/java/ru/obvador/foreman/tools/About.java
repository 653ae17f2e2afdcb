/*
 * Shows the about screen: the about text formatted with Info.ver(this), then a change-history
 * heading followed by every non-empty entry of the news string array.
 */
package ru.obvador.foreman.tools;

import android.os.Bundle;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.utils.Info;

public class About extends BaseActivity {
TextView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		txt=findViewById(R.id.txt);
		txt.setText(getString(R.string.about_text,Info.ver(this)));		
		StringBuilder sb=new StringBuilder();
		try {
		for(int i=0;i < getResources().getStringArray(R.array.news).length;i++) {
			// Empty entries are skipped and the rest are joined with no separator, so any line
			// breaks must be inside the entries themselves.
			if (!getResources().getStringArray(R.array.news)[i].equals(""))
				sb.append(getResources().getStringArray(R.array.news)[i]);	
		}
		}catch (ArrayIndexOutOfBoundsException e){new MyCrash().setCrash(e);}
		txt.append("\n\nИстория изменений: \n"+sb);
	}

}
