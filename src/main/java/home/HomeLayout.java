/*
 * Runs the home screen: a looping background video, a week calendar of course days with a
 * state-dependent play button, arrow, purchase, settings and music buttons, and a first-run
 * privacy consent overlay. The constructor reads the purchase flag and advances the daily course
 * progress. It then builds the views at once for a replacement, or on the first resumeLayout
 * otherwise. The static bgmPlayer is shared by every instance, so menu music carries over between
 * home screens until it is released on exit or on entering a lesson. OnBtnClick routes taps by
 * view tag, but only while mIsCanClick is set, which the calendar fade-in turns on when it ends.
 */
package home;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.xhzjcmi.R;

import alipay.CzPurchaseView;

import com.BaseLayout;
import com.FullScreenVideo;
import com.FullScreenVideoAdapter;
import com.GlobalData;
import com.GlobalTools;
import com.ReplayMediaPlayer;
import com.XHZ;
import com.XHZConfig;

import course.CourseLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import privacy.PrivacyCenter;

import usercenter.CzAppSafetyRecord;
import usercenter.InitManyThirdSDK;

/**
 * Design coordinates assume a 1024 by 768 canvas, matching the size set in the constructor.
 */
public class HomeLayout extends BaseLayout {

	/**
	 * RUN defers building the views to the first resumeLayout; REPLACE builds them in the
	 * constructor and clears mIsOnCreate so resume does not build them twice.
	 */
	public static final int CREATE_TYPE_RUN = 1;
	public static final int CREATE_TYPE_REPLACE = 2;

	/**
	 * Owning activity, used for preferences, resources and every screen change.
	 */
	MainActivity mainActivity = null;

	FullScreenVideo mVideoView;
	//视频播放监控
	Handler mVideoHandler = new Handler();
	/**
	 * Self-reposting video check; exitLayout unschedules it and drops the reference.
	 */
	Runnable mHomeBgRunnable = new HomeVideoRunnable();
	ReplayMediaPlayer mSoundPlayer = null;
	/**
	 * Static so the music survives switching between home screen instances; it is set back to null
	 * wherever it is released.
	 */
	public static ReplayMediaPlayer bgmPlayer = null;
	/**
	 * While true, pauseLayout leaves the music playing; the constructor resets it once music
	 * exists.
	 */
	public static boolean isGoToActivity;

	/**
	 * Week number, kept in 1..gMaxCNum by the arrow buttons and used as a one-based index into the
	 * pack arrays.
	 */
	int mCalCno = 1;//当前页 周几
	/**
	 * Day 1 to 5 are lessons; day 6 is the extra entry that checkCnoState treats like day 1.
	 */
	int mCalDay = 1;//当前页 第几天

	/**
	 * Blocks OnBtnClick until the calendar fade-in finishes, and is cleared again before leaving
	 * the screen so a second tap cannot start a second transition.
	 */
	boolean mIsCanClick = false;

	boolean mIsOnCreate = true;
	/**
	 * Number of refusals of the privacy terms; the third one closes the activity.
	 */
	int disagree_count = 0;

	/**
	 * backTimer and backKeyCount implement the press-back-twice-within-two-seconds exit.
	 */
	Timer backTimer = null;
	int backKeyCount = 0;
	// Set while the music button shows music off; resuming then leaves music and video paused.
	boolean mIsBgmOff = false;

	/**
	 * Order matters: the purchase flag and progress must be loaded before setItems, because the
	 * buy button and the play checks read them.
	 */
	public HomeLayout(MainActivity activity, int createType, int cno, int day) {
		super(activity);

		mainActivity = activity;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mCalCno = cno;
		mCalDay = day;
		mIsOnCreate = true;

		//判断是否已购买
		GlobalData.gBought = XHZ.getIntValueByKey(activity, GlobalData.KEY_BUY_ALL);
		//更新课程进度(每日增加)
		updateCourseProgress();
		//更新规定领地尺寸
		setLayoutParams(new RelativeLayout.LayoutParams((int)(1024.0f * XHZ.DEV_SCALE_W), (int)(768.0f * XHZ.DEV_SCALE_H)));
		//初始化页面
		if(createType == CREATE_TYPE_REPLACE) {
			setItems();
			mIsOnCreate = false;
		}
		//播放声音
		if (bgmPlayer == null) {
			// The music is created only when no earlier home screen left a player behind, so
			// returning home does not restart the track.
			bgmPlayer = ReplayMediaPlayer.playEffectFromID(activity, bgmPlayer, R.raw.bgmopen);
			bgmPlayer.setLooping(true);
		}
		// Clears the flag so that pausing this screen pauses the music again.
		if (bgmPlayer != null) {
			isGoToActivity = false;
		}
	}

	//更新课程进度(每日增加)
	public void updateCourseProgress()
	{
		// The date string is a yyyyMMdd number. Progress advances by at most one lesson per
		// calendar day, and only if a lesson was marked played since the last advance.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String curDateStr = formatter.format(curDate);
		System.out.println("当前日期：" + curDateStr);

		// A stored value of 0 means no progress yet, so the first lesson counts as open.
		GlobalData.gPrg = XHZ.getIntValueByKey(mainActivity, "KEY_PRG");
		if(GlobalData.gPrg == 0) {
			GlobalData.gPrg = 1;
		}

		int lastPlayed = XHZ.getIntValueByKey(mainActivity, "KEY_NEW_PLAYED");
		// The default is today's date, so on the very first run the dates match and nothing
		// advances.
		String recordDate = String.valueOf(XHZ.getLongValueByKeyAndDefReturn(mainActivity, "KEY_RECORD_DATE", Long.valueOf(curDateStr)));

		//新的一天、昨日已学习且还有课程时累加进度
		if(!curDateStr.equals(recordDate) && lastPlayed == 1 && GlobalData.gPrg+1 <= (GlobalData.gMaxCNum*5)) {
			GlobalData.gPrg++;
			lastPlayed = 0;
			System.out.println("《更新进度》当前进度是:" + GlobalData.gPrg);
		}

		//保存数据
		XHZ.setIntValueByKey(mainActivity, "KEY_PRG", GlobalData.gPrg);
		XHZ.setIntValueByKey(mainActivity, "KEY_NEW_PLAYED", lastPlayed);
		// Today's date is always saved, so a second launch on the same day cannot advance progress
		// again.
		XHZ.setLongValueByKey(mainActivity, "KEY_RECORD_DATE", Long.valueOf(curDateStr));
	}

	//初始化界面
	private void setItems() {
		Uri video = Uri.parse("android.resource://" + mainActivity.getPackageName() + "/" + R.raw.home_v_new2);
		FullScreenVideoAdapter adapter = new FullScreenVideoAdapter();
		// The created view may be null, in which case no video is added and the video checks skip
		// it.
		mVideoView = adapter.createVideoView(mainActivity, video, 10000, true, null, null);
		if (mVideoView != null) {
			addView(mVideoView);
		}

		// Starts the 200 ms loop that keeps the video inside its looping section.
		checkHomeVideoTimePoint();

		//左右按钮
		XHZ.addImageViewButton(mainActivity, "TAG_BTN_L", R.raw.btn_menu_left_1, R.raw.btn_menu_left_1, this, 83, 590, false).setOnClickListener(new OnBtnClick());
		XHZ.addImageViewButton(mainActivity, "TAG_BTN_R", R.raw.btn_menu_right_1, R.raw.btn_menu_right_1, this, 803, 590, false).setOnClickListener(new OnBtnClick());
        //周历
		setCalendarItem(mCalCno, mCalDay, true);
		//P按钮
		XHZ.addImageViewButton(mainActivity, "TAG_BTN_PARE", "btn_menu_manage", "btn_menu_manage", this, 30, 30, false).setOnClickListener(new OnBtnClick());
        //购买按钮
		if(GlobalData.gBought != 1) {
			XHZ.addImageViewButton(mainActivity, "TAG_BTN_BUY", "btn_h_buy_1", "btn_h_buy_1", this, 30, 163, false).setOnClickListener(new OnBtnClick());
		}
		XHZ.addImageViewButtonDrawable(mainActivity, "TAG_BTN_USER_CENTER", "ys_btn_set", "ys_btn_set0", this, 900, 183, false).setOnClickListener(new OnBtnClick());
		//背景音乐开关
		XHZ.addImageViewButtonDrawable(mainActivity, "TAG_BTN_STOP_BGM", "btn_bgmon", "btn_bgmon", this, 900, 58, false).setOnClickListener(new OnBtnClick());

		// Added last so the consent overlay sits above every home view.
		addPrivacy();
	}

	/**
	 * Shown only while the stored flag is 0. A dimmed, clickable full-screen backdrop swallows
	 * touches meant for the home views, and the dialog is centred on top of it.
	 */
	void addPrivacy(){


		//记录没有同意协议
		int privacyAgree = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE)
				.getInt("privacy_agree", 0);

		//显示协议页面 阻挡home页面事件
		if(privacyAgree == 0){
			int scrWidth = (int)XHZ.DEV_WIDTH;
			int scrHeight = (int)XHZ.DEV_HEIGHT;

			final RelativeLayout privacy_gray = new RelativeLayout(getContext());
			privacy_gray.setClickable(true);
			privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
			privacy_gray.setAlpha(0.5f);
			addView(privacy_gray, new RelativeLayout.LayoutParams(scrWidth, scrHeight));

			final RelativeLayout privacy_root = new RelativeLayout(getContext());
			// Example: a 1280 by 800 landscape screen with a width scale of 1.25 gives a width of
			// 900 and an x of (1280 - 900) / 2 = 190.
			int privacyWidth = (int)((scrWidth > scrHeight ? 720 : 480) *XHZ.DEV_SCALE_W);
			privacy_root.setLayoutParams(new ViewGroup.LayoutParams(privacyWidth,(int)(600*XHZ.DEV_SCALE_H)));
			privacy_root.setX((int) ((scrWidth - privacyWidth) * 0.5f));
			privacy_root.setY((int) ((scrHeight - (600 *XHZ.DEV_SCALE_H)) * 0.5f));

			final LinearLayout privacy_union = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy,null);
			privacy_root.addView(privacy_union);

			addView(privacy_root);
			privacy_root.bringToFront();
			// findViewById searches the whole layout, which now includes the inflated dialog.
			findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeView(privacy_gray);
					removeView(privacy_root);

					// commit writes the flag synchronously, so it is stored before the open log
					// and SDK setup run. Those run only after consent.
					SharedPreferences.Editor editor = getContext().getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).edit();
					editor.putInt("privacy_agree",1);
					editor.commit();

					//同意隐私协议之后调用
					//app 打开日志
                    new CzAppSafetyRecord().sendOpenAppLog(getContext());
				//第三方sdk 初始化
					new InitManyThirdSDK().init(getContext(),"YOUR_APP_ID","YOUR_APP_KEY");
				}
			});

			findViewById(R.id.btn_disagree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first two refusals only show a toast; the third finishes the activity.
					disagree_count ++;
					if(disagree_count < 3){
						Toast.makeText(getContext(),"请您同意隐私政策，否则无法处理网络请求",Toast.LENGTH_SHORT).show();
					}else {
						((Activity)getContext()).finish();
					}
				}
			});
			findViewById(R.id.btn_zhiding).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posted so that the scroll back to the top runs after any pending layout
					// pass.
					post(new Runnable() {
						@Override
						public void run() {
							ScrollView scrollView = findViewById(R.id.scrollView);
							scrollView.smoothScrollTo(scrollView.getScrollX(),0);
						}
					});
				}
			});
			TextView yszc = privacy_union.findViewById(R.id.yszc);
			yszc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The asset text is read off the UI thread, then shown on it. After 300 ms,
					// once the text view has been laid out and getTop is valid, the view scrolls
					// to 50 px above the text.
					new Thread() {
						@Override
						public void run() {
							super.run();
							final String txt = new PrivacyCenter(getContext()).initAssets("yszc.txt");
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);
									final TextView xt_content = findViewById(R.id.xq_content);
									xt_content.setText(txt);

									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView scrollView = findViewById(R.id.scrollView);
											scrollView.smoothScrollTo(scrollView.getScrollX(),xt_content.getTop() - 50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
			TextView yhxy = privacy_union.findViewById(R.id.yhxy);
			yhxy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as above for the second document; both share one text view and
					// overwrite each other's text.
					new Thread() {
						@Override
						public void run() {
							super.run();
							final String txt = new PrivacyCenter(getContext()).initAssets("yhxy.txt");
							((Activity)getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);
									final TextView xt_content = findViewById(R.id.xq_content);
									xt_content.setText(txt);
									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView scrollView = findViewById(R.id.scrollView);
											scrollView.smoothScrollTo(scrollView.getScrollX(),xt_content.getTop() - 50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
		}
	}

	@Override
	public void resumeLayout() {
		// The music restarts only if the user has not switched it off with the music button.
		if(bgmPlayer!=null && !bgmPlayer.isPlaying() && !mIsBgmOff){
			bgmPlayer.start();
		}

		// For the RUN create type, the views are built here on the first resume, and before the
		// video start below so that mVideoView exists.
		if(mIsOnCreate) {
			mIsOnCreate = false;
			setItems();
		}

		if(mVideoView != null && !mIsBgmOff) {
			mVideoView.start();
		}

		super.resumeLayout();
	}

	@Override
	public void pauseLayout() {
		// When isGoToActivity is set, the music keeps playing across the pause.
		if(mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause(false);
		}
		if(bgmPlayer != null && !isGoToActivity){
			bgmPlayer.pause();
		}
		super.pauseLayout();
	}

	@Override
	public void exitLayout() {
		// Stops the video loop check, the video and the effect player, but leaves the shared
		// music; callers that leave home for good release it themselves.
		if(mHomeBgRunnable != null) {
			mVideoHandler.removeCallbacks(mHomeBgRunnable);
			mHomeBgRunnable = null;
		}

		if(mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if(mSoundPlayer != null) {
			mSoundPlayer.stop(true);
			mSoundPlayer.release();
			mSoundPlayer = null;
		}

		super.exitLayout();
	}

	@Override
	public void backPressed() {
		// The first press shows a toast and starts a timer that resets the count after 2000 ms.
		// The timer cancels itself on its first run, so it fires only once. A second press before
		// then releases the music, saves data and finishes the activity. The timer runs on its own
		// thread and writes backKeyCount.
		if(backKeyCount >= 1) {
			if(backTimer != null) {
				backTimer.cancel();
				backTimer = null;
			}

			// 退出App
			if(bgmPlayer != null) {
				bgmPlayer.stop(true);
				bgmPlayer.release();
				bgmPlayer = null;
			}

			GlobalData.gAppExit = true;
			removeAllViews();
			GlobalTools.saveData(mainActivity);

			exitLayout();
			mainActivity.isExit = true;
			mainActivity.finish();
		} else if(backKeyCount == 0) {
			XHZ.showAToast(mainActivity, "再次点击，退出应用。", true);
			backTimer = new Timer();
			backTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					backTimer.cancel();
					backTimer = null;
					backKeyCount = 0;
				}
			}, 2000, 2000);
		}

		// Incremented on both paths: 0 becomes 1 after the first press, which arms the exit branch
		// for the next press.
		backKeyCount++;
		super.backPressed();
	}






	/**
	 * Resource names are built from week and day; for example, week 2 day 3 loads
	 * "w2title_preview_day3". The preview fades in over 1000 ms and taps are ignored until it
	 * ends. With isResetTitle set, it also rebuilds the six day icons, the words icon and the
	 * week-number title. The play button is always recreated for the current state.
	 */
	void setCalendarItem(int cno, int day, boolean isResetTitle) {
		//每日封面
		ImageView imgCalBg = (ImageView)findViewWithTag("TAG_CAL_BG");
		if(imgCalBg != null) {
			XHZ.changeImageView(mainActivity, XHZ.getRawResourceIdByName(mainActivity, "w" + cno + "title_preview_day" + day), imgCalBg);
		} else {
			imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_BG", XHZ.getRawResourceIdByName(mainActivity, "w" + cno + "title_preview_day" + day), this, 176.0f, 156.0f, false);
		}
		XHZ.doAnimator(mainActivity, imgCalBg, XHZ.ANIM_FADE_IN, 1000, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				mIsCanClick = false;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				mIsCanClick = true;
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		//标题文字
		XHZ.removeViewByTag(this, "TAG_CAL_TITLE_TXT");
		imgCalBg = (ImageView)findViewWithTag("TAG_CAL_TITLE_TXT");
		int txt_resIdTitleTxt = XHZ.getRawResourceIdByName(mainActivity, "w" + cno + "title_title_day" + day);
		imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_TITLE_TXT", txt_resIdTitleTxt, this, 511.0f, 128.0f, true);
		XHZ.doAnimator(mainActivity, imgCalBg, XHZ.ANIM_FADE_IN, 1000, null);

		if(isResetTitle) {
			//icon
			String picName_fg = null;
			int txt_resId_fg = 0;
			for (int i = 0; i < 7; i++) {
				if (i < 6) {
					picName_fg = "w" + cno + "title_icon" + "_day" + (i + 1);
					txt_resId_fg = XHZ.getRawResourceIdByName(mainActivity, picName_fg);

					String tag = "TAG_CAL_ICON_D" + (i + 1);
					imgCalBg = (ImageView) findViewWithTag(tag);
					if (imgCalBg != null) {
						XHZ.changeImageView(mainActivity, txt_resId_fg, imgCalBg);
					} else {
						// Day icons are spaced 89 units apart, so day 6 (i = 5) lands at x 615;
						// each is created once and its image swapped on later calls.
						imgCalBg = XHZ.addImageView(mainActivity, tag, txt_resId_fg, this, 170 + i * 89, 577, false);
						imgCalBg.setOnClickListener(new OnBtnClick());
					}
				} else if (i == 6) {
					imgCalBg = (ImageView) findViewWithTag("TAG_CAL_ICON_WORDS");
					// The words icon does not depend on the week, so it is created only once.
					if (imgCalBg == null) {
						txt_resId_fg = XHZ.getRawResourceIdByName(mainActivity, "icon_words");
						imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_ICON_WORDS", txt_resId_fg, this, 708.0f, 583.0f, false);
						imgCalBg.setOnClickListener(new OnBtnClick());
					}
				}
				XHZ.doAnimator(mainActivity, imgCalBg, XHZ.ANIM_FADE_IN, 1000, null);
			}

			//周历文字
			XHZ.removeViewByTag(this, "TAG_CAL_TITLE_DI");
			imgCalBg = (ImageView) findViewWithTag("TAG_CAL_TITLE_DI");
			if (imgCalBg == null) {
				imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_TITLE_DI", R.raw.h_di, this, 195.0f, 125.0f, false);
			}
			XHZ.removeViewByTag(this, "TAG_CAL_TITLE_ZHOU");
			imgCalBg = (ImageView) findViewWithTag("TAG_CAL_TITLE_ZHOU");
			if (imgCalBg == null) {
				imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_TITLE_ZHOU", R.raw.h_zhou, this, 265.0f, 110.0f, false);
			}

			XHZ.removeViewByTag(this, "TAG_CAL_TITLE_NUM_0");
			XHZ.removeViewByTag(this, "TAG_CAL_TITLE_NUM_1");
			String str_cno = String.valueOf(cno);
			Point picSize = new Point(0, 0);
			for (int i = 0; i < str_cno.length(); i++) {
				String tag = "TAG_CAL_TITLE_NUM_" + i;
				String txt_bigLetter = "h_num_" + String.valueOf(str_cno.charAt(i));
				txt_resId_fg = XHZ.getRawResourceIdByName(mainActivity, txt_bigLetter);
				// A single digit sits at x 236. With two digits, each is placed at 226 plus the
				// width of the previous digit image, and 2 units higher. For week 12, "1" goes at
				// (226, 116) and "2" goes at (226 + width of h_num_1, 114).
				if (str_cno.length() == 1) {
					imgCalBg = XHZ.addImageView(mainActivity, tag, txt_resId_fg, this, 236.0f, 115.0f, false);
				} else {
					//有个小上下跳动
					imgCalBg = XHZ.addImageView(mainActivity, tag, txt_resId_fg, this, (picSize.x + 226), 116 - (i * 2), false);
					// Measured after the current digit is added, so the next digit starts where
					// this one ends.
					picSize = XHZ.getPicSize(mainActivity, txt_bigLetter, null);
				}
			}
		}

		//地上框框
		imgCalBg = (ImageView) findViewWithTag("TAG_CAL_ICON_FRAME");
		if (imgCalBg == null) {
			imgCalBg = XHZ.addImageView(mainActivity, "TAG_CAL_ICON_FRAME", R.raw.h_frame_calendar, this, 155.0f, 558.0f, false);
		}

		//播放按钮
		XHZ.removeViewByTag(this, "TAG_CAL_BTN_PLAY");

		int txt_resId_fg = 0;
		int txt_resId_fg2 = 0;
		String picName_fg = null;
		String picName_fg2 = null;

		//状态更新
		int cnoState = checkCnoState(cno, day);

		if(cnoState == 1) {
			picName_fg = "btn_playmv_1";
			picName_fg2 = "btn_playmv_2";
		} else if(cnoState == 2){
			picName_fg = "btn_lock_1";
			picName_fg2 = "btn_lock_2";
		} else if(cnoState == 3){
			picName_fg = "btn_download_1";
			picName_fg2 = "btn_download_2";
		}

		txt_resId_fg = XHZ.getRawResourceIdByName(mainActivity, picName_fg);
		txt_resId_fg2 = XHZ.getRawResourceIdByName(mainActivity, picName_fg2);
		// Recreated on every call, after the old one was removed by tag, so its images always
		// match the current state.
		imgCalBg = XHZ.addImageViewButton(mainActivity, "TAG_CAL_BTN_PLAY", txt_resId_fg, txt_resId_fg2, this, 500, 358, true);
		imgCalBg.setOnClickListener(new OnBtnClick());
	}

	/**
	 * Returns 1 if the day can play, 2 if it is locked, 3 if it needs a download, and 0 otherwise.
	 * It indexes both arrays with cno - 1 and prepack with day - 1, so cno must be at least 1 and
	 * within the arrays.
	 */
	int checkCnoState(int cno, int day) {
		int retVal = 0;

		// bigday 6 是试听，默认进来
		if (day >= 6) {
			// Day 6 is judged by day 1's trial flag.
			day = 1;
		}

		// 判断免费
		if (GlobalData.gPackInfo[cno - 1].getIsfree() == 1) {
			// 判断试听
			if (GlobalData.gPackInfo[cno - 1].getPrepack()[(day - 1)] == 1) {
				retVal = 1;
			}
			// 判断是否收费
			else if (GlobalData.gPackInfo[cno - 1].getPrepack()[(day - 1)] == 0) {
				// 判断是否下载 1，解锁 3，已下载
				if (GlobalData.gItemData[cno - 1].getState() == 3) {
					retVal = 1;
				} else {
					retVal = 3;
				}
			} else {
				retVal = 0;
			}
		} else if (GlobalData.gPackInfo[cno - 1].getIsfree() == 0) {
			// 判断是否解锁
			if (GlobalData.gItemData[cno - 1].getState() == 1) {
				retVal = 2;
			}
			// 判断是否下载
			else if (GlobalData.gItemData[cno - 1].getState() == 3) {
				retVal = 1;
			} else {
				retVal = 3;
			}
		}

		return retVal;
	}

	void checkHomeVideoTimePoint() {
		// Polls every 200 ms; HomeVideoRunnable reposts through here, so the loop runs until
		// exitLayout removes it.
		mVideoHandler.postDelayed(mHomeBgRunnable, 200);
	}

	public void updateCalendarItem(){
		// Goes through the handler so the refresh runs on the thread that built this layout,
		// whatever thread calls it.
		uiHandler.sendEmptyMessage(1);
	}

	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//刷新
			setCalendarItem(mCalCno, mCalDay, false);
			//清理
			XHZ.removeViewByTag(HomeLayout.this, "TAG_BTN_BUY");
		}
	};

	// 周历更新视频线程
	class HomeVideoRunnable implements Runnable {
		@Override
		public void run() {
			if (mVideoView != null && mVideoView.isPlaying()) {
				// Keeps the video looping between 10 s and 30 s: once playback reaches 30000 ms it
				// jumps back to 10000 ms.
				if (mVideoView.getCurrentPosition() >= 30000) {
					mVideoView.seekTo(10000);
				}
			}
			checkHomeVideoTimePoint();
		}
	}

	class OnBtnClick implements OnClickListener {
		@Override
		public void onClick(View view) {
			if(mIsCanClick == false) {
				return;
			}
			// 事件返回
			if (view.getTag() == "TAG_BTN_USER_CENTER") {
				new CzPurchaseView(mainActivity, HomeLayout.this);
			} else if(view.getTag() == "TAG_BTN_STOP_BGM") {

				if (bgmPlayer != null) {
					// Set to true when the music was playing, because this tap turns it off. Each
					// branch replaces the button with a new one under the same tag, showing the
					// other image.
					mIsBgmOff = bgmPlayer.isPlaying();
					if (bgmPlayer.isPlaying()) {
						bgmPlayer.pause();
						if(mVideoView != null && mVideoView.isPlaying()) {
							mVideoView.pause(false);
						}
						removeView(view);
						XHZ.addImageViewButtonDrawable(mainActivity, "TAG_BTN_STOP_BGM", "btn_bgmoff", "btn_bgmoff", HomeLayout.this, 900, 58, false).setOnClickListener(new OnBtnClick());
					} else {
						bgmPlayer.start();
						if(mVideoView != null) {
							mVideoView.start();
						}
						removeView(view);
						XHZ.addImageViewButtonDrawable(mainActivity, "TAG_BTN_STOP_BGM", "btn_bgmon", "btn_bgmon", HomeLayout.this, 900, 58, false).setOnClickListener(new OnBtnClick());
					}
				}
			} else if(view.getTag() == "TAG_BTN_BUY") {
				new CzPurchaseView(mainActivity, HomeLayout.this);
			} else if (view.getTag() == "TAG_BTN_PARE") {
				// Clicks are locked and the layout torn down before switching to the parent
				// screen.
				mIsCanClick = false;
				exitLayout();
				mainActivity.replaceParentActivity();
			} else if (view.getTag() == "TAG_BTN_L") {
				// Changing week always returns to day 1.
				if(mCalCno > 1) {
					mCalCno--;
					mCalDay = 1;
					setCalendarItem(mCalCno, mCalDay, true);
				}
			} else if (view.getTag() == "TAG_BTN_R") {
				if(mCalCno < GlobalData.gMaxCNum) {
					mCalCno++;
					mCalDay = 1;
					setCalendarItem(mCalCno, mCalDay, true);
				}
			} else if (view.getTag().toString().contains("TAG_CAL_ICON_D")) {
				// The prefix "TAG_CAL_ICON_D" is 14 characters long, so the tag for day 4 yields
				// "4".
				String day = view.getTag().toString().substring(14);
				mCalDay = Integer.valueOf(day);
				setCalendarItem(mCalCno, mCalDay, false);
			} else if (view.getTag() == "TAG_CAL_BTN_PLAY") {
				int cnoState = checkCnoState(mCalCno, mCalDay);
				if(cnoState == 1) {
					if(mCalDay < 6) {
						//判断模式
						int playMode = XHZ.getIntValueByKey(mainActivity, GlobalData.KEY_PLAY_MODE);
						//只在PREPACK中进行判断
						int prg = ((mCalCno-1)*5) + mCalDay;
						if(GlobalData.gPrg < prg && playMode == 1) {
							mSoundPlayer = ReplayMediaPlayer.playEffectFromID(mainActivity, mSoundPlayer, R.raw.wait);
							System.out.println("当前进度:" + GlobalData.gPrg + " 将去进度:" + prg);
						} else {
							mIsCanClick = false;
							int soundID = XHZ.getRawResourceIdByName(mainActivity, "startstory" + (mCalCno + XHZConfig.startCourseIndex) + "_" + mCalDay);
							// The intro sound plays first; only when it completes does the course
							// screen open and the home music get released.
							ReplayMediaPlayer.playUniqueEffectFromID(mainActivity, soundID, new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mediaPlayer.release();
									mainActivity.replaceLayout(new CourseLayout(mainActivity, mCalCno, mCalDay));
                                    exitLayout();
                                    //背景音乐停止
                                    if(bgmPlayer != null) {
                                        bgmPlayer.stop(true);
                                        bgmPlayer.release();
                                        bgmPlayer = null;
                                    }
								}
							});
						}
					} else if(mCalDay == 6) {
						mIsCanClick = false;
						// When day 1 of the pack is a trial, the intro voice comes from bundled
						// resources; otherwise it is read from the pack's downloaded folder.
						if(GlobalData.gPackInfo[mCalCno-1].getPrepack()[0] == 1) {
							int soundID = XHZ.getRawResourceIdByName(mainActivity, "w" + mCalCno + "_voice_pic_title");
							ReplayMediaPlayer.playUniqueEffectFromID(mainActivity, soundID, new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mediaPlayer.release();
									mainActivity.replacePasterActivity(mCalCno, 0);
                                    exitLayout();
                                    //背景音乐停止
                                    if(bgmPlayer != null) {
                                        bgmPlayer.stop(true);
                                        bgmPlayer.release();
                                        bgmPlayer = null;
                                    }
								}
							});
						} else {
							String mp3Path = XHZ.DEVICE_SAVE_DIR + "andw" + mCalCno + "/" + "w" + mCalCno + "_voice_pic_title.mp3";
							ReplayMediaPlayer.playUniqueEffectFromPath(mainActivity, mp3Path, new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mediaPlayer.release();
									mainActivity.replacePasterActivity(mCalCno, 0);
                                    exitLayout();
                                    //背景音乐停止
                                    if(bgmPlayer != null) {
                                        bgmPlayer.stop(true);
                                        bgmPlayer.release();
                                        bgmPlayer = null;
                                    }
								}
							});
						}
					}
				} else if(cnoState == 3) {
					// A day that still needs a download sends the user to the parent course screen
					// for this week.
					mIsCanClick = false;
					exitLayout();
					mainActivity.replaceParentCourseActivity(mCalCno);
				} else if(cnoState == 2) {
					//应用中心
					new CzPurchaseView(mainActivity, HomeLayout.this);
				}
			} else if (view.getTag() == "TAG_CAL_ICON_WORDS") {
				// The words entry uses day 1's state for the whole week, then applies the same
				// three outcomes as the play button.
				int cnoState = checkCnoState(mCalCno, 1);
				if(cnoState == 1) {
					mIsCanClick = false;
					//进入单词页
					exitLayout();
					mainActivity.replaceWordListActivity(mCalCno);
				} else if(cnoState == 3) {
					mIsCanClick = false;
					exitLayout();
					mainActivity.replaceParentCourseActivity(mCalCno);
				} else if(cnoState == 2) {
					//应用中心
					new CzPurchaseView(mainActivity, HomeLayout.this);
				}
			}
		}
	}
}
