/*
 * Shows the privacy policy page in a WebView on a transparent window background.
 * onClickClosePrivacy closes the screen when the view passed in is the iv_close button.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class PrivacyPolicy extends Activity{

	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.privacypolicy);
		// A transparent window background lets whatever lies behind this screen show around the
		// layout.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("http://policy.example/privacypolicy.php?a=Chobi%20te%20Bangla%20Likhun&d=Developer");
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	public  void onClickClosePrivacy(View view)
	{
		if (R.id.iv_close == view.getId())
		{
			finish();
		}
	}
	
}
