/*
 * Shows the line items of one estimate as an HTML table in a WebView. onCreate reads the estimate
 * id from the launching intent and builds the page start and a fixed heading row spanning three
 * columns. It then calls html() to add one row per record that DBSmeta.out_list_est returns for
 * that id, and loads the joined markup. html() reads both mDBConnector and id, so onCreate must
 * set them before building the page.
 */
package ru.obvador.foreman.smeta.html;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;

public class SaveToHtml extends BaseActivity {

	Context ctx;
	WebView mWebView;
	DecimalFormat DF;
	DecimalFormatSymbols sym;
	long id;
	private long[] id_;
	DBSmeta mDBConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_view);
		mDBConnector = new DBSmeta(this);
		mWebView = (WebView) findViewById(R.id.webView);
		Intent i = getIntent();
		// With no "id" extra the id falls back to 0, and the query still runs with that value.
		id = i.getLongExtra("id", 0);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		String style = "<html><body>";
		String caption = "<table style=position:absolute;left:0px;top:0px;width:868px;height:392px;z-index:0; cellpadding=0 cellspacing=0 id=Table3>";
		caption += "<tr>";
		// colspan=3 makes the heading cell span the three cells that html() writes in each row.
		caption += "<td colspan=3 style=background-color:transparent;border:1px #C0C0C0 solid;text-align:center;vertical-align:middle;height:34px;>";
		caption += "<div><span style=color:#000000;font-family:Georgia;font-size:27px;><strong><em>Плитка</em></strong></span></div>";
		caption += "</td>";
		caption += "</tr>";
		String finish = "</table></body></html>";
		String html = style + caption + html() + finish;
		// A null base URL loads the markup without an origin. The "UTF-8" argument matches the
		// Cyrillic text in the heading and in the records.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * Writes one table row per record: text in a 690px cell, measure in an 84px cell, and price in
	 * a last cell with no width, which takes what is left of the 868px table. An empty result
	 * returns "", so the page shows only the heading row.
	 */
	String html() {
		StringBuilder html = new StringBuilder();
		ArrayList<MDSmeta> test = new ArrayList<MDSmeta>(
				mDBConnector.out_list_est(id, "Smeta"));
		for (int i = 0; i < test.size(); i++) {
			MDSmeta arr = test.get(i);
			html.append("<tr>");

			html.append("<td style=background-color:transparent;border:1px #C0C0C0 solid;text-align:left;vertical-align:middle;width:690px;height:20px;>");
			html.append("<div><span class=CustomStyle>");
			html.append(arr.getText());
			html.append("</span></div></td>");
			
			html.append("<td style=background-color:transparent;border:1px #C0C0C0 solid;text-align:center;vertical-align:middle;width:84px;height:20px;>");
			html.append("<div><span class=CustomStyle>");
			html.append(arr.getMeasure());
			html.append("</span></div></td>");
			
			html.append("<td style=background-color:transparent;border:1px #C0C0C0 solid;text-align:center;vertical-align:middle;height:20px;>");
			html.append("<div><span class=CustomStyle>");
			html.append(arr.getPrice());
			html.append("</span></div></td></tr>");
		}
		return html.toString();
	}

}
