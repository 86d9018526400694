/*
 * Shows a remote recommendation page in a web view under a background image, with a button back to
 * the parent home screen. Links that carry a package name are sent to the app store details page.
 * Download links are passed to whichever app handles viewing that URL. All other links load in
 * place. HomeLayout.isGoToActivity is cleared on entry and set before leaving, only when
 * HomeLayout.bgmPlayer exists.
 */
package parent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.XHZ;

import home.HomeLayout;

public class PareRecommendActivity extends Activity {
	
	Activity context;
	
	RelativeLayout rLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (1024.0f * XHZ.DEV_SCALE_W),
				(int) (768.0f * XHZ.DEV_SCALE_H)));
		this.setContentView(rLayout);
		
		
		if(HomeLayout.bgmPlayer!=null)
			HomeLayout.isGoToActivity=false;
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same width fit as the home screen: screen width divided by the 1024 design width,
		// applied as a percent zoom.
		float initSize=dm.widthPixels/1024.0f;
		
		WebView wbWeb=new WebView(context);
		wbWeb.getSettings().setJavaScriptEnabled(false);
		wbWeb.getSettings().setAllowFileAccess(false);
		wbWeb.getSettings().setSavePassword(false);//去除密码储存
		// Downloads are not fetched by the web view; the URL goes to whatever app answers
		// ACTION_VIEW for it.
		wbWeb.setDownloadListener(new DownloadListener() 
		{
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) 
			{    
				Uri uri = Uri.parse(url);    
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		wbWeb.loadUrl("http://content.example/recommend/android/" + "andmi" + ".htm");
		
		wbWeb.setWebViewClient(new WebViewClient() 
		{
			public boolean shouldOverrideUrlLoading(WebView view,String url) 
			{
				System.out.println("go to url:"+url);
				if(url.indexOf("?pkgname=")!=-1)
				{
					int tlen="?pkgname=".length();//获取到包名
					String packName=url.substring(url.indexOf("?pkgname=")+tlen);
					System.out.println("get packname:"+packName);
					Intent intent = new Intent(Intent.ACTION_VIEW) ;
					intent.setData(Uri.parse("market://details?id=" + packName)) ;   // 跳转到该应用的详细页面；id为应用的包名。
					try {
						startActivity(intent) ;
						return true;
					} catch (ActivityNotFoundException e) {
						// No app store on the device: the link opens in this web view.
					}
				}
				// Links without a package name, or with no store app to open them, stay in this
				// web view.
				view.loadUrl(url);
				return true;
			}
		});
		wbWeb.setInitialScale((int)(initSize*100));
		XHZ.adjustViewLayoutWithWH(wbWeb,0,108,1024,768,false);
		rLayout.addView(wbWeb);
		
		
		// Drawn after the web view, so it overlays the page.
		XHZ.addImageView(context, R.raw.pare_bgweibo, rLayout, 0, 0, false);
		
		XHZ.addImageViewButton(context, "TAG_BTN_GOHOME", "btn_left_1","btn_left_2", rLayout, 10, 10, false).setOnClickListener(new OnBtnClick());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() 
	{
		if(HomeLayout.bgmPlayer!=null)
			HomeLayout.isGoToActivity=true;
		
		context.startActivity(new Intent(context,PareHomeActivity.class));
		PareRecommendActivity.this.finish();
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
	
	
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
	
	class OnBtnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Home here returns to the parent home screen, not to MainActivity.
			if(v.getTag()=="TAG_BTN_GOHOME")//go to home
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				context.startActivity(new Intent(context,PareHomeActivity.class));
				PareRecommendActivity.this.finish();
			}
		}
	}
}
