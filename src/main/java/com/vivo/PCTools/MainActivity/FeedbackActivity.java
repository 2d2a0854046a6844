/*
 * Shows a web feedback page in a WebView. The page address is built from fixed parameters plus the
 * screen size. Load progress is reported in the window progress bar, link navigation stays inside
 * the WebView, and Back steps through page history.
 */
package com.vivo.PCTools.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.PCTools.HttpApi.ApiClient;
import com.vivo.PCTools.R;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class FeedbackActivity extends Activity {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature has to be requested before setContentView, otherwise
		// requestWindowFeature throws.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.feedback_page);
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports 0 to 100 while the window progress bar runs 0 to 10000, hence
				// the factor: 50 becomes 5000.
				FeedbackActivity.this.setProgress(newProgress * 100);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		String feed_uri = Make_FeedBack_Uri();
		mWebView.loadUrl(feed_uri);
	}

	public String Make_FeedBack_Uri() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The screen size point supplies width and height, which are stored as strings next to the
		// fixed v parameter.
		Point size = InfoActivity.getScreenSize(this);
		params.put("v", "pctools");
		params.put("width", String.valueOf(size.x));
		params.put("height", String.valueOf(size.y));
		return ApiClient._MakeURL("http://feedback.example/feedback.php", params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back first walks the WebView history, and only when none is left does the activity
		// handle the key normally and close.
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
		{   
			mWebView.goBack();   
			return true;   
		} 
		return super.onKeyDown(keyCode, event);    
	}
	

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every followed link inside
			// this WebView rather than handing it to a browser.
			view.loadUrl(url);
			return true;
		}
	}
}
