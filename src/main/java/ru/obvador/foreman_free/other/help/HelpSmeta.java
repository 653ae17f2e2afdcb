/*
 * A help article screen that shows a main text from the "text" extra, a subtext from the "text2"
 * extra, and, when "scr" holds a nonzero drawable id, an image. The menu activities here launch it
 * for every article.
 */
package ru.obvador.foreman_free.other.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;

public class HelpSmeta extends BaseActivity {
    public ImageView image; 
    public TextView text,sub_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                setContentView(R.layout.help_smeta);
                 
                image = (ImageView) findViewById(R.id.help_image);
                text = (TextView)findViewById(R.id.help_text);
                sub_text = (TextView)findViewById(R.id.help_subtext);
                 text.setText(getIntent().getStringExtra("text"));
                 // Most callers send no "text2", so the subtext is often set to null and shows
                 // empty.
                 sub_text.setText(getIntent().getStringExtra("text2"));
                 
                 int img = getIntent().getIntExtra("scr", 0);
                 // A zero id, the default when "scr" is absent, means no image is loaded.
                 if(img!=0) image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),getIntent().getIntExtra("scr", 0),null));
	}
}
