/*
 * Runs a parent settings screen for four options: play mode, exam degree, wrong-answer sound and
 * answer prompt. The four int fields are the shared state. onCreate reads them through XHZ by
 * GlobalData keys, and onPause writes them back. setSetButton draws each option row from the
 * current values. OnBtnClick changes a field and calls setSetButton again, so the screen is
 * rebuilt after every change. loadData has to run before the first setSetButton, because the
 * images chosen depend on the loaded values.
 */
package parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

import home.HomeLayout;

public class PareSetActivity extends Activity  {
	Activity context;
	RelativeLayout rLayout;
	/**
	 * Ranges handled by the switches: playmode 0 or 1, degree 0 or 1, wrong 0 to 2, prompt 0 or 1;
	 * a value outside these matches no case.
	 */
	int degree,playmode,wrong,prompt;
	/**
	 * Each tag marks one option view so that setSetButton can remove it by tag before adding it
	 * again and OnBtnClick can tell which button was hit.
	 */
	final String TAG_BTN_ALL = "tba",TAG_BTN_ONE = "tbo",TAG_BTN_JUNIOR = "tbj",TAG_BTN_SENIOR = "tbs",TAG_BTN_WRONG_1 = "tbw1",TAG_BTN_WRONG_2 = "tbw2",TAG_BTN_WRONG_3 = "tbw3",
			 TAG_BTN_P_OPEN = "tbpo",TAG_BTN_P_CLOSE = "tbpc";
	final String TAG_TXT_ALL = "tta",TAG_TXT_ONE = "tto",TAG_TXT_JUNIOR = "ttj",TAG_TXT_SENIOR = "tts" ,TAG_TXT_WRONG = "ttw",TAG_TXT_PROMPT = "ttp";
	String mSerVersion = null;
	String mLocalVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(1024 * XHZ.DEV_SCALE_W), (int)(768 * XHZ.DEV_SCALE_H)));
		setContentView(rLayout);

		// While a background music player exists, this flag is cleared on entry and set back to
		// true on every path that leaves for PareHomeActivity.
		if(HomeLayout.bgmPlayer != null) HomeLayout.isGoToActivity = false;

		// Must come before setSetButton, which picks every image from these four fields.
		loadData();
		// The background is added first so the views added after it are drawn above it.
		XHZ.addImageView(context, R.raw.p_set_bg, rLayout, 0, 0, false);
		setSetButton();

		// This tag is a literal string, not one of the constants, and OnBtnClick compares against
		// the same literal.
		XHZ.addImageViewButton(context, "TAG_BTN_GOHOME", "btn_left_1", "btn_left_2", rLayout, 30, 30, false).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, R.raw.p_set_txt_1, rLayout, 223, 142, true);
		XHZ.addImageView(context, R.raw.p_set_txt_2, rLayout, 223, 308, true);
		XHZ.addImageView(context, R.raw.p_set_txt_3, rLayout, 223, 478, true);
		XHZ.addImageView(context, R.raw.p_set_txt_4, rLayout, 223, 644, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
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
		// Saving in onPause stores the choices whichever way the screen is left, by back, by the
		// home button, or by the system.
		saveData();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		rLayout.removeAllViews();
		super.onDestroy();
	}

	void loadData(){
		degree = XHZ.getIntValueByKey(context, GlobalData.KEY_EXAM_DEGREE);
		playmode = XHZ.getIntValueByKey(context, GlobalData.KEY_PLAY_MODE);
		wrong = XHZ.getIntValueByKey(context, GlobalData.KEY_WRONG_SOUND_NO);
		prompt = XHZ.getIntValueByKey(context, GlobalData.KEY_ANDSWER_PROMPT);
	}
	void saveData(){
		XHZ.setIntValueByKey(context, GlobalData.KEY_EXAM_DEGREE, degree);
		XHZ.setIntValueByKey(context, GlobalData.KEY_PLAY_MODE, playmode);
		XHZ.setIntValueByKey(context, GlobalData.KEY_WRONG_SOUND_NO, wrong);
		XHZ.setIntValueByKey(context, GlobalData.KEY_ANDSWER_PROMPT, prompt);
	}
	/**
	 * Removes every option view by tag and then adds fresh ones; without the removal each click
	 * would stack another copy of the row on the layout.
	 */
	void setSetButton(){
		XHZ.removeViewByTag(rLayout,TAG_BTN_ALL);
		XHZ.removeViewByTag(rLayout,TAG_BTN_ONE);
		XHZ.removeViewByTag(rLayout,TAG_BTN_JUNIOR);
		XHZ.removeViewByTag(rLayout,TAG_BTN_SENIOR);
		XHZ.removeViewByTag(rLayout,TAG_BTN_WRONG_1);
		XHZ.removeViewByTag(rLayout,TAG_BTN_WRONG_2);
		XHZ.removeViewByTag(rLayout,TAG_BTN_WRONG_3);
		XHZ.removeViewByTag(rLayout,TAG_BTN_P_CLOSE);
		XHZ.removeViewByTag(rLayout,TAG_BTN_P_OPEN);
		XHZ.removeViewByTag(rLayout,TAG_TXT_ALL);
		XHZ.removeViewByTag(rLayout,TAG_TXT_ONE);
		XHZ.removeViewByTag(rLayout,TAG_TXT_JUNIOR);
		XHZ.removeViewByTag(rLayout,TAG_TXT_SENIOR);
		XHZ.removeViewByTag(rLayout,TAG_TXT_WRONG);
		// play mode
		String iconleft = null,iconright   = null,iconThird = null;
		// The chosen button gets one image and the other button the alternate one, e.g. playmode 1
		// gives p_btn_set_all_2 on the left and p_btn_set_one_1 on the right.
		switch (playmode) {
		case 0:{iconleft  = "p_btn_set_all_1";iconright = "p_btn_set_one_2";break;}
		case 1:{iconleft  = "p_btn_set_all_2";iconright = "p_btn_set_one_1";break;}
		}
		XHZ.addImageView(context, TAG_BTN_ALL, iconleft, rLayout, 512.0f, 142.0f, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, TAG_BTN_ONE, iconright, rLayout, 787.0f, 142.0f, true).setOnClickListener(new OnBtnClick());
		switch (playmode) {
		// Only one caption is added per row, placed under the chosen button, e.g. playmode 0 puts
		// p_set_txt_1_1 under the left button at x 542.
		case 0:{iconleft  = "p_set_txt_1_1";XHZ.addImageView(context, TAG_TXT_ALL, "p_set_txt_1_1", rLayout, 542.0f, 202.0f, true);break;}
		case 1:{iconleft  = "p_set_txt_1_2";XHZ.addImageView(context, TAG_TXT_ONE, "p_set_txt_1_2", rLayout, 806.0f, 202.0f, true);break;}
		}
		// exam degree
		switch (degree) {
		case 0:{iconleft = "p_btn_set_primary_1";iconright = "p_btn_set_senior_2";break;}
		case 1:{iconleft = "p_btn_set_primary_2";iconright = "p_btn_set_senior_1";break;}
		}
		XHZ.addImageView(context, TAG_BTN_JUNIOR, iconleft, rLayout, 512.0f, 309.0f, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, TAG_BTN_SENIOR, iconright, rLayout, 787.0f, 309.0f, true).setOnClickListener(new OnBtnClick());
		switch (degree) {
		case 0:{iconleft  = "p_set_txt_2_1";XHZ.addImageView(context, TAG_TXT_JUNIOR, "p_set_txt_2_1", rLayout, 510.0f, 367.0f, true);break;}
		case 1:{iconleft  = "p_set_txt_2_2";XHZ.addImageView(context, TAG_TXT_SENIOR, "p_set_txt_2_2", rLayout, 787.0f, 367.0f, true);break;}
		}
		// wrong-answer sound
		switch (wrong) {
		// Three-way row: the case number picks which of the three buttons gets its alternate
		// image, e.g. wrong 2 gives btn_voice_42 to the third button while the other two keep 21
		// and 31.
		case 0:{iconleft = "btn_voice_22";iconThird = "btn_voice_41";iconright = "btn_voice_31";break;}
		case 1:{iconright = "btn_voice_32";iconleft = "btn_voice_21";iconThird = "btn_voice_41";break;}
		case 2:{iconThird = "btn_voice_42";iconleft = "btn_voice_21";iconright = "btn_voice_31";break;}
		}
		XHZ.addImageView(context, TAG_BTN_WRONG_1, iconleft, rLayout, 430.0f, 478.0f, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, TAG_BTN_WRONG_2, iconright, rLayout, 630.0f, 478.0f, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, TAG_BTN_WRONG_3, iconThird, rLayout, 830.0f, 478.0f, true).setOnClickListener(new OnBtnClick());
		// answer prompt
		switch (prompt) {
		case 0:{iconleft = "btn_s_k1";iconright = "btn_s_g2";break;}
		case 1:{iconright = "btn_s_g1";iconleft = "btn_s_k2";break;}
		}
		XHZ.addImageView(context, TAG_BTN_P_OPEN, iconleft, rLayout, 510.0f, 644.0f, true).setOnClickListener(new OnBtnClick());
		XHZ.addImageView(context, TAG_BTN_P_CLOSE, iconright, rLayout, 787.0f, 644.0f, true).setOnClickListener(new OnBtnClick());

	}

	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * One listener class serves every button, and the view tag picks the branch. A setting branch
	 * changes its field only when the value differs and then rebuilds the rows. Nothing is saved
	 * here, because saving waits for onPause.
	 */
	class OnBtnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getTag()=="TAG_BTN_GOHOME"){
				if(HomeLayout.bgmPlayer != null) HomeLayout.isGoToActivity = true;
		    	context.startActivity(new Intent(context, PareHomeActivity.class));
				finish();
			}else if(v.getTag()==TAG_BTN_ALL){
				if(playmode==1){
					playmode = 0;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_ONE){
				if(playmode==0){
					playmode = 1;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_JUNIOR){
				if(degree==1){
					degree = 0;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_SENIOR){
				if(degree==0){
					degree = 1;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_WRONG_1){
				// The sound sample plays on every click, even when this sound is already selected,
				// so a parent can preview it. Only the redraw is skipped in that case.
				ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(context, "wrong0"));
				if(wrong!=0){
					wrong = 0;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_WRONG_2){
				ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(context, "wrong1"));
				if(wrong!=1){
					wrong = 1;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_WRONG_3){
				ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(context, "wrong2"));
				if(wrong!=2){
					wrong = 2;
					setSetButton();
				}
			}else if(v.getTag()==TAG_BTN_P_OPEN){
				if(prompt!=0){
					prompt = 0;
					setSetButton();
				}
			}
			else if(v.getTag()==TAG_BTN_P_CLOSE){
				if(prompt!=1){
					prompt = 1;
					setSetButton();
				}
			}
		}
		
	}
}
