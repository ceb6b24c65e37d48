/*
 * Builds a vertical layout with the title text above a WebView and loads the "url" extra after
 * passing it through StaticString.at.
 */
package com.norlafen.norlafen.gongyong;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.norlafen.utils.StaticString;

/**
 * Shows the "url" extra in a WebView under the "title" extra.
 */
public class WebViewActivity extends Activity {
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps pages that links open inside this WebView instead of handing
		// them to another app.
		webview.setWebViewClient(new WebViewClient());
		root.addView(title);
		root.addView(webview);
		setContentView(root);
		webview.loadUrl(StaticString.at(getIntent().getStringExtra("url")));
	}
}
