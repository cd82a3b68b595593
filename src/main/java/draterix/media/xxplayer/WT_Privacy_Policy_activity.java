/*
 * Shows the privacy policy page from AppConfig.privacyPolicyUrl in a WebView with JavaScript
 * enabled, covered by a progress dialog while it loads. A WebViewClient keeps link clicks inside
 * the view, hides the progress dialog when a page finishes and shows an alert with the error
 * description when loading fails.
 */
package draterix.media.xxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WT_Privacy_Policy_activity  extends Activity {
	
	/**
	 * Created in onCreate and read both by the WebViewClient callbacks and by onDestroy.
	 */
	private ProgressDialog progressDialog ;
	private WebView webView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wt_privacy_policy);
         
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
         
        // load a web page in a web view
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
         // The progress dialog is dismissed in onPageFinished, or else in onDestroy; the error
         // path leaves it showing beneath the alert.
         progressDialog = ProgressDialog.show(WT_Privacy_Policy_activity.this,
                "Please Wait...", "Loading...");
        webView.setWebViewClient(new WebViewClient() {
 
            // Loading the URL into the same view and returning true keeps navigation inside this
            // screen rather than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("Main","Processing webview url click...");
                view.loadUrl(url);
                return true;
            }
 
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Main","Finished loading URL: " +url);
                // onPageFinished runs again for pages opened later from links, after the dialog is
                // already gone, hence the check.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
 
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("Main", "Error: " + description);
 
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The button does nothing itself; pressing it still closes the alert.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }
        });
       	
         
        
        webView.loadUrl(AppConfig.privacyPolicyUrl);
        
    }
	@Override
	protected void onDestroy() {
		// Hides the progress dialog when the screen closes before any page finished loading.
		progressDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		this.finish();
	}

}
