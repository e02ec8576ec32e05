/*
 * Shows the help page bundled in the app's assets in a zoomable WebView, with a back button shown
 * or hidden by preference. A cancelable loading dialog opens before the page loads and is closed
 * by the WebView client when a page finishes, by onDestroy or by the back key; each of these first
 * checks that it is still showing. The back key steps back through pages opened inside the help
 * before leaving the screen.
 */
package com.quavivia.android.bills;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity {

    WebView                 webView;
    ProgressDialog          progressDialog;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
     
        TextView title   = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		
		final Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		final Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext())){
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});}
		else{backButton.setVisibility(View.GONE);}
	

        
        webView = (WebView) findViewById(R.id.content);
        
        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setFocusable(false);
        
        // I initialize the progress dialog  
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        // Cancelable, so the user can dismiss it while the page is still loading.
        progressDialog.setCancelable(true);

        // I set a webview with a client that closes the progress dialog
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can run for each page loaded, so the dialog is dismissed only
                // while it is still up.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        

        getIntent();
        webView.loadUrl("file:///android_asset/help.html");
    }
 
  
    
    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog open; it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

		// A back press while the page is loading closes the dialog and finishes the screen.
		if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            finish();
        }
    	
        // After a link inside the help has been followed, back returns to the previous page
        // instead of leaving.
        if(webView.canGoBack()){
        	webView.goBack();
        } else {
            super.onBackPressed();            
        }
    }
}
