/*
 * A help screen that shows the text from the "text" extra and, when one is given, an image whose
 * drawable resource id arrives in the "scr" extra.
 */
package ru.obvador.foreman_free.other.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;

public class Help extends BaseActivity {
    public ImageView image; 
    public TextView text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                setContentView(R.layout.help);
                 
                image = (ImageView) findViewById(R.id.help_image);
                text = (TextView)findViewById(R.id.help_text);
                
                 text.setText(getIntent().getStringExtra("text"));
                 
                 int img = getIntent().getIntExtra("scr", 0);
                 // A resource id of 0 means no image was passed; in that case the ImageView keeps
                 // whatever its layout defines.
                 if(img!=0) image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),getIntent().getIntExtra("scr", 0),null));
	}
}
