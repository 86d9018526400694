/*
 * Parent home screen: a web view loads a remote page into a fixed area, and a background image and
 * navigation buttons are placed over it. OnBtnClick tells the buttons apart by view tag; each
 * branch starts another screen and finishes this one. HomeLayout.isGoToActivity is cleared on
 * entry and set again before leaving, each time only when HomeLayout.bgmPlayer is non-null. Back
 * behaves like the home button.
 */
package parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.XHZ;

import home.HomeLayout;
import home.MainActivity;

public class PareHomeActivity extends Activity {
	
	Activity context;

	RelativeLayout rLayout;
	WebView hdWeb;
	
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
		// Zoom that fits a 1024-wide page to the screen: a 1280-pixel-wide display gives 1.25, so
		// the initial scale is 125 percent.
		float initSize=dm.widthPixels/1024.0f;
		
		hdWeb=new WebView(context);
		hdWeb.getSettings().setJavaScriptEnabled(false);
		hdWeb.getSettings().setAllowFileAccess(false);
		hdWeb.getSettings().setSavePassword(false);//去除密码储存
		hdWeb.setWebViewClient(new MyWebViewClient());
		hdWeb.setInitialScale((int)(initSize*100));
		XHZ.adjustViewLayoutWithWH(hdWeb,117,39,800,560,false);
		hdWeb.loadUrl("http://content.example/android/"+"hdandroid"+".htm");
		
		rLayout.addView(hdWeb);
		
		
		
		// Added after the web view, so this image is drawn over it.
		XHZ.addImageView(context, R.raw.p_h_bg, rLayout, 0, 0, false);
		
		XHZ.addImageViewButton(context, "TAG_BTN_GOHOME", "btn_left_1","btn_left_2", rLayout, 30, 30, false).setOnClickListener(new OnBtnClick());
		
		// This button's tag is null, so its click matches no branch in OnBtnClick.
		XHZ.addImageViewButton(context, null, "p_btn_hd_1", "p_btn_hd_2", rLayout, 256, 654, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageViewButton(context, "TAG_BTN_GOGL", "p_btn_gl_1", "p_btn_gl_2", rLayout, 512, 654, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageViewButton(context, "TAG_BTN_GOSET", "p_btn_set_1", "p_btn_set_2", rLayout, 768, 654, true).setOnClickListener(new OnBtnClick());
		
		XHZ.addImageView(context, R.raw.p_h_txt_hd, rLayout, 256, 738, true);
		XHZ.addImageView(context, R.raw.p_h_txt_manage, rLayout, 512, 738, true);
		XHZ.addImageView(context, R.raw.p_h_txt_set, rLayout, 768, 738, true);
		
		super.onCreate(savedInstanceState);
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
		// Destroying the WebView when the activity goes away releases its page and resources.
		rLayout.removeAllViews();
		hdWeb.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		if(HomeLayout.bgmPlayer!=null)
			HomeLayout.isGoToActivity=true;
		
		// Back leads to MainActivity with GO_TYPE 1, the same as the home button.
		Intent in=new Intent(context,MainActivity.class);
		in.putExtra("GO_TYPE", 1);
		context.startActivity(in);
		PareHomeActivity.this.finish();
		super.onBackPressed();
	}
	
	/**
	 * Loads every followed link in this same web view instead of passing it to another app.
	 */
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Each branch raises HomeLayout.isGoToActivity if music exists, starts the target screen and
	 * finishes this one so it does not stay on the back stack.
	 */
	class OnBtnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(v.getTag()=="TAG_BTN_GOHOME")//go to home
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				Intent in=new Intent(context,MainActivity.class);
				in.putExtra("GO_TYPE", 1);
				context.startActivity(in);
				PareHomeActivity.this.finish();	
			}
			else if(v.getTag()=="TAG_BTN_GOGL")//go to gl
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				context.startActivity(new Intent(context,
						PareCourseActivity.class));
				PareHomeActivity.this.finish();
			}
			else if(v.getTag()=="TAG_BTN_GOSET")//go to set
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				context.startActivity(new Intent(context,
						PareSetActivity.class));
				PareHomeActivity.this.finish();
			}
			else if(v.getTag()=="TAG_BTN_GOTJ")
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				context.startActivity(new Intent(context,
						PareRecommendActivity.class));
				PareHomeActivity.this.finish();
			}
			else if(v.getTag()=="TAG_BTN_GOWB")
			{
				if(HomeLayout.bgmPlayer!=null)
					HomeLayout.isGoToActivity=true;
				
				context.startActivity(new Intent(context,
						PareWeiboActivity.class));
				PareHomeActivity.this.finish();
			}
		}
	}
}
