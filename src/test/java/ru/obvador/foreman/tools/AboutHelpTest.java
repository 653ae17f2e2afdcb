/*
 * A Robolectric test that checks the About screen shows the version from Info.ver, that the help
 * menu's calculator button opens HelpWeb on a local asset that really exists, and that the
 * estimate help button4 opens HelpSmeta showing the two price help strings.
 */
package ru.obvador.foreman.tools;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.help.HelpSmeta;
import ru.obvador.foreman.tools.help.HelpSmeta_menu;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.help.Help_menu;
import ru.obvador.foreman.tools.utils.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    @Test
    public void aboutAndHelpScreensShowTheirText() throws Exception {
        About about = Robolectric.buildActivity(About.class).setup().get();
        TextView txt = about.findViewById(R.id.txt);
        assertTrue(txt.getText().toString().contains(Info.ver(about)));

        Help_menu menu = Robolectric.buildActivity(Help_menu.class).setup().get();
        // The click handler is called directly with the calculator view, and the intent it starts
        // builds HelpWeb.
        menu.onClick(menu.findViewById(R.id.calculator));
        Intent web = shadowOf(menu).getNextStartedActivity();
        HelpWeb page = Robolectric.buildActivity(HelpWeb.class, web).setup().get();
        assertEquals("file:///android_asset/help/help_calculator_m.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // Opening the asset throws if the file is not in the assets, so this proves the loaded URL
        // points at a real page.
        page.getAssets().open("help/help_calculator_m.html").close();

        HelpSmeta_menu smeta = Robolectric.buildActivity(HelpSmeta_menu.class).setup().get();
        // button4 leads to the price help, as the two string checks below show.
        smeta.onClick(smeta.findViewById(R.id.button4));
        HelpSmeta help = Robolectric.buildActivity(HelpSmeta.class, shadowOf(smeta).getNextStartedActivity()).setup().get();
        assertEquals(help.getString(R.string.smeta_help_price), ((TextView) help.findViewById(R.id.txt)).getText().toString());
        assertEquals(help.getString(R.string.smeta_help_price_2), ((TextView) help.findViewById(R.id.txt2)).getText().toString());
    }
}
