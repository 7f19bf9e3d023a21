/*
 * Shows a fixed remote help page in a WebView over a transparent window background, with a close
 * handler that finishes the activity.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class HindiHelp extends Activity {
    WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hindihelp);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		webView = (WebView) findViewById(R.id.webView1);
        webView.loadUrl("http://photoapp.example/hindihelp/index.html");
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Only the iv_close view finishes the activity; any other view id is ignored.
	 */
	public void onClickClosePrivacy(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			finish();
			break;
		
		default:
			break;
		}
	}
}
