/*
 * Shows a fixed web page in a WebView placed below a header image, with a home button drawn over
 * it. MyWebViewClient keeps followed links inside the same view, and downloads are passed to an
 * ACTION_VIEW intent. Leaving by the home button or by back starts PareHomeActivity and finishes
 * this screen.
 */
package parent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.XHZ;

import home.HomeLayout;

public class PareWeiboActivity extends Activity {
	Activity context;
	RelativeLayout rLayout; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(1024 * XHZ.DEV_SCALE_W), (int)(768 * XHZ.DEV_SCALE_H)));
		setContentView(rLayout);
		if(HomeLayout.bgmPlayer != null) HomeLayout.isGoToActivity = false;

		// Screen metrics supply the real pixel width used to scale the page.
		DisplayMetrics dm = new DisplayMetrics();       
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);   		
		// Scale from the 1024 px design width to the real screen, e.g. 1280 px wide gives initSize 1.25
		// and an initial scale of 125 percent.
		float initSize = dm.widthPixels/1024.0f;
		WebView mWebView = new WebView(context);
		// Scripts, file access and saved passwords are all turned off for this view.
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setAllowFileAccess(false); 
		mWebView.getSettings().setSavePassword(false); 
		// downloads are handed to an external viewer
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				PareWeiboActivity.this.startActivity(intent);
			}
		});
		// Without this client, followed links would leave the view for another app.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setInitialScale((int) (100 * initSize));
		// Places the web view 108 design pixels down, below the header area.
		XHZ.adjustViewLayoutWithWH(mWebView, 0, 108, 1024.0f, 768.0f, false);
		mWebView.loadUrl("http://weibo.com/examplekids");
		// The web view is added before the overlay image and home button, so those two are drawn
		// on top of it.
		rLayout.addView(mWebView);	

		XHZ.addImageView(context, R.raw.pare_bgweibo, rLayout, 0, 0, false);
		XHZ.addImageViewButton(context, "TAG_BTN_GOHOME", "btn_left_1", "btn_left_2", rLayout, 10, 10, false).setOnClickListener(new OnBtnClick());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Same exit as the home button: the flag is set while the music player exists, then
		// PareHomeActivity starts and this screen finishes.
		if(HomeLayout.bgmPlayer != null) HomeLayout.isGoToActivity = true;
		context.startActivity(new Intent(context, PareHomeActivity.class));
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		rLayout.removeAllViews();
		super.onDestroy();
	}

	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view and returns true, which tells the WebView the load
			// has been handled here.
			view.loadUrl(url);
			return true;
		}
	}

	class OnBtnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the home button is wired, so any other tag does nothing.
			if(v.getTag()=="TAG_BTN_GOHOME"){
				if(HomeLayout.bgmPlayer != null) HomeLayout.isGoToActivity = true;
		    	context.startActivity(new Intent(context, PareHomeActivity.class));
				finish();
			}
		}
		
	}
}
