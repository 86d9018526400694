/*
 * Shows one week's word list in a pager and opens an overlay for a chosen word. onCreate reads the
 * week number and picks built-in raw resources or files under XHZ.DEVICE_SAVE_DIR by the pack's
 * prepack flag. It parses the week's five text files into the static gWord array, builds the pager
 * and installs gHandler. A message to gHandler carrying a word's tag opens the overlay, whose
 * buttons replay the sound, clear the drawing, restart the GIF or close it. The close button and
 * Back both return to MainActivity after releasing the sound player, and onPause and onResume keep
 * the shared background music in step.
 */
package wordlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

import home.HomeLayout;
import home.MainActivity;

/**
 * Lists a week's words in pages of 20. Tapping one opens an overlay with the GIF, a drawing pad
 * and the pronunciation.
 */
public class WordListActivity extends FragmentActivity {
	private Context context;
	RelativeLayout rLayout;
	final String TAG_BTN_CLOSE       = "tagbtnclose";
	final String TAG_GIF_SOUND       = "tagbtngifsound";
	final String TAG_GIF_RUBBER      = "tagbtngifrubber";
	final String TAG_GIF_PEN         = "tagbtngifpen";
	final String TAG_GIF_CLOSE       = "tagbtngifclose";
	final String TAG_GIF             = "taggif";
	final String TAG_GIF_REDDRAW     = "taggifreddraw";
	RelativeLayout gifRootView;	// 全体点击事件的覆盖层	
	ReplayMediaPlayer mSoundPlayer;
	private int mWeekNo;
	private int mPrepack;	//等于1是预置数据，其他数是外存数据。
	
	public static Handler gHandler;
	public static AsyncImageLoader asyncImageLoader;
	/**
	 * Static, so every instance shares them and each setData replaces them; afterwards gWordCount
	 * equals gWord.length.
	 */
	public static WordInfo[] gWord;
	public static int gWordCount;
	
	public WordListActivity() {
		gifRootView = null;
		mSoundPlayer = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		//获取传递参数
		Intent intent = getIntent();
		mWeekNo = intent.getIntExtra("WeekNo", 1);
		// WeekNo defaults to 1 and is a 1-based index, so week 3 reads gPackInfo[2]; only the
		// first prepack entry is used.
		mPrepack = GlobalData.gPackInfo[mWeekNo - 1].getPrepack()[0];
		
		setContentView(R.layout.layout_wordlist);
		rLayout = findViewById(R.id.ID_WORDLIST_LAYOUT);
		// Clearing isGoToActivity lets onPause pause the background music when this activity is
		// left for any reason other than the return to MainActivity.
		if(HomeLayout.bgmPlayer != null) {
			HomeLayout.isGoToActivity = false;
		}
		asyncImageLoader = new AsyncImageLoader();
		setData();
		
		ImageView imageView = XHZ.addImageView(this, null, "word_board", rLayout, 0f, 0f, false);
		
		// viewpager
		ViewPager vp = rLayout.findViewById(R.id.ID_PAGER);
		vp.setLayoutParams(new RelativeLayout.LayoutParams((int)(1024*XHZ.DEV_SCALE_W), (int)(596*XHZ.DEV_SCALE_H)));
		vp.setX(0);
		vp.setY(100*XHZ.DEV_SCALE_H);
		vp.bringToFront();
		// Page count is ceil(words / 20), the words a page lays out, e.g. 53 words give 3 pages and
		// 0 words give none. The adapter attaches itself to the pager.
		new WordPagerAdapter(this, vp, (int)Math.ceil(gWordCount*1.0f/20));
		imageView = XHZ.addImageView(this, null, "word_frame", rLayout, 0f, 0f, false);
		
		imageView = XHZ.addImageViewButton(this, TAG_BTN_CLOSE, "btn_word_close1", "btn_word_close1", rLayout, 932, 9, false);
		OnWordListClick wClick = new OnWordListClick(null);
		imageView.setOnClickListener(wClick);
		
		//点击了某条汉字后的处理
		gHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tagString = (String)msg.obj;
				if (tagString != null) {
					// The word index is the text after the marker, e.g. a tag ending in
					// TagIndexOnThisWeek_7 gives 7, later used as an index into gWord.
					int wordId = Integer.valueOf(tagString.split("TagIndexOnThisWeek_")[1]);
					System.out.println("选中本周文字编号:" + wordId);
					//红字面板已经打开时不再处理
					if (null != gifRootView) {
						return;
					}
					setRedDrawView(wordId);	//初始化红字画图面板
				}
				super.handleMessage(msg);
			}
		};
	}
	
	void setData() {
		String [][] gTxtFile = new String[5][];
		// Reads files week<N>word1 to week<N>word5; prepacked data passes an empty folder,
		// external data the folder andw<N>.
		for (int i = 0; i < 5; i++) {
			if (mPrepack == 1) {
				gTxtFile[i] = XHZ.readTextFile(context, "week" + mWeekNo + "word" + (i + 1), "ini", "", false, false);// 按行读取txt,读取数据
			} else {
				gTxtFile[i] = XHZ.readTextFile(context, "week" + mWeekNo + "word" + (i + 1), "ini", "andw" + mWeekNo, true, false);// 按行读取txt,读取数据
			}
		}
		
		//以下为预读文字的数量。为了建立汉字数组。
		gWordCount = 0;
		// The counting pass and the filling pass apply the same rules, so k ends exactly at
		// gWordCount. A file's word section starts at its first line beginning with @ and stops at
		// a line beginning with $, and each line in it containing = is one word. Every line needs
		// at least one character, since its first character is tested.
		for (int i = 0; i < 5; i++) {
			boolean isWordsFile = false;
			for (int j = 0; j < gTxtFile[i].length; j++) {
				if (gTxtFile[i][j].substring(0, 1).equals("@")) {
					isWordsFile = true;
				}
				if (isWordsFile == true) {
					if (gTxtFile[i][j].substring(0, 1).equals("$")) {
						break;
					} else {
						if (gTxtFile[i][j].contains("=")) {
							gWordCount++;
						}
					}
				}
			}
		}
		
		//以下为将字的列表一览进行数组化。
		gWord = new WordInfo[gWordCount];
		int k = 0;
		for (int i = 0; i < 5; i++) {
			boolean isWordsFile = false;
			for (int j = 0; j < gTxtFile[i].length; j++) {
				if (gTxtFile[i][j].substring(0, 1).equals("@")) {
					isWordsFile = true;
				}
				if (isWordsFile == true) {
					if (gTxtFile[i][j].substring(0, 1).equals("$")) {
						break;
					} else {
						if (gTxtFile[i][j].contains("=")) {
							String[] temp = gTxtFile[i][j].split("=");
							String[] split = temp[1].split("\\|");
							// Right of the first = is number|text, e.g. a=12|字 gives text 字 and
							// wordNo 12.
							gWord[k] = new WordInfo(split[1], Integer.valueOf(split[0]));
							k++;
						}
					}
				}
			}
		}
	}
	
	//单击了某条汉字之后显示的View
	void setRedDrawView(int wordIndex) {
		// wordIndex is an index into gWord. The overlay covers the 1024x768 design area.
		gifRootView = new RelativeLayout(context);
		RelativeLayout.LayoutParams wlcBoardParam = new RelativeLayout.LayoutParams((int) (XHZ.DEV_SCALE_W * 1024), (int) (XHZ.DEV_SCALE_H * 768));
		rLayout.addView(gifRootView, wlcBoardParam);
		// The message only carries wordIndex in arg1 to the sound and pen listeners; it is not
		// sent.
		Message msg = new Message();
		msg.arg1 = wordIndex;
		ImageView iv = XHZ.addImageView(context, null, "board2", gifRootView, 0f, 0f, false);
		// A clickable full-size backdrop takes taps so they do not reach the list beneath the
		// overlay.
		iv.setClickable(true);

		//功能按钮
		ImageView imageView = XHZ.addImageView(context, TAG_GIF_SOUND, "horn", gifRootView, 83f, 71f, false);
		imageView.setOnClickListener(new OnWordListClick(msg));
		imageView = XHZ.addImageView(context, TAG_GIF_RUBBER, "rubber", gifRootView, 83f, 648f, false);
		imageView.setOnClickListener(new OnWordListClick(null));
		imageView = XHZ.addImageView(context, TAG_GIF_PEN, "pen", gifRootView, 841f, 600f, false);
		imageView.setOnClickListener(new OnWordListClick(msg));
		imageView = XHZ.addImageView(context, TAG_GIF_CLOSE, "close", gifRootView, 930f, 14f, false);
		imageView.setOnClickListener(new OnWordListClick(null));
		
		// wordNo, not the list index, names the assets: raw resources py<n>, red<n> and word<n>
		// for prepacked data, or files py<n>.png, red<n>.gif and word<n>.mp3 under andw<week>
		// otherwise.
		int wordNo = gWord[wordIndex].wordNo;
		BitmapGifView bgv;
		if (mPrepack == 1) {
			XHZ.addImageView(context, null, "py" + wordNo, gifRootView, 512f, 55f, true);
			int gifId = XHZ.getRawResourceIdByName(context, "red" + gWord[wordIndex].wordNo);
			bgv = new BitmapGifView(context, gifId, 211, 110, gifRootView);
		} else {
			XHZ.addImageView(context, "andw" + mWeekNo + "/py" + wordNo + ".png", gifRootView, 512f, 55f, true);
			String gifFilePath = XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/red" + wordNo + ".gif";
			bgv = new BitmapGifView(context, gifFilePath, 211, 110, gifRootView);
		}
		bgv.setTag(TAG_GIF);
		// 加入红色画笔画图
		DrawView dv = new DrawView(context, Math.round(600*XHZ.DEV_SCALE_W), Math.round(600*XHZ.DEV_SCALE_H));
		dv.setTag(TAG_GIF_REDDRAW);
		RelativeLayout.LayoutParams redDrawLayoutParam = new RelativeLayout.LayoutParams((int)(600*XHZ.DEV_SCALE_W), (int)(600*XHZ.DEV_SCALE_H));
		dv.setX(211*XHZ.DEV_SCALE_W);
		dv.setY(110*XHZ.DEV_SCALE_H);
		gifRootView.addView(dv, redDrawLayoutParam);
		
		if (mPrepack == 1) {
			int soundId = XHZ.getRawResourceIdByName(context, "word" + wordNo);
			// The current player is passed in and the returned one replaces it; the sound plays as
			// soon as the overlay opens.
			mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, soundId);
		} else {
			String soundPath = XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/word" + wordNo + ".mp3";
			mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, soundPath);
		}
	}
	
	public static class WordPagerAdapter extends FragmentStatePagerAdapter
	implements ViewPager.OnPageChangeListener {
		private final ViewPager mViewPager;
		private final int mPageCount;

		public WordPagerAdapter(FragmentActivity activity, ViewPager pager, int pageCount) {
			super(activity.getSupportFragmentManager());
			mViewPager = pager;
			mPageCount=pageCount;
			// Registering itself as listener and adapter means constructing it is enough to fill
			// the pager.
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setAdapter(this);
		}

		@Override
		public Fragment getItem(int position) {
			return WordPageFragment.create(position);
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
		}		
	}
	
	//返回键处理
	@Override
	public void onBackPressed() {
		if(HomeLayout.bgmPlayer != null) {
			// Setting isGoToActivity before leaving stops onPause from pausing the background
			// music during the switch to MainActivity.
			HomeLayout.isGoToActivity = true;
		}
		releaseSoundPlayer();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("GO_TYPE", 1);
		intent.putExtra("GO_CNO", mWeekNo);
		context.startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		if(HomeLayout.bgmPlayer != null) {
			// Restarts the shared music only when it is not playing, e.g. after onPause paused it.
			if(!HomeLayout.bgmPlayer.isPlaying()) {
				HomeLayout.bgmPlayer.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(HomeLayout.bgmPlayer != null) {
			if(!HomeLayout.isGoToActivity) {
				HomeLayout.bgmPlayer.pause();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		rLayout.removeAllViews();
		releaseSoundPlayer();
		super.onDestroy();
	}
	
	/**
	 * Nulling the field makes a second call, as from onDestroy after Back, do nothing.
	 */
	private void releaseSoundPlayer() {
		if (mSoundPlayer != null) {
			mSoundPlayer.stop(true);
			mSoundPlayer.release();
			mSoundPlayer = null;
		}
	}
	
	//内部点击事件
	class OnWordListClick implements View.OnClickListener {
		Message msg;
		
		// 构造函数
		public OnWordListClick(Message m) {
			msg = m;
		}
		
		@Override
		public void onClick(View v) {
			// Tags are compared with ==, which matches only when the view's tag is the same String
			// object as the constant.
			if (v.getTag() == TAG_BTN_CLOSE) {			// 关闭按钮
				if(HomeLayout.bgmPlayer != null) {
					HomeLayout.isGoToActivity = true;
				}
				releaseSoundPlayer();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("GO_TYPE", 1);
				intent.putExtra("GO_CNO", mWeekNo);
				context.startActivity(intent);
				finish();
			} else if (v.getTag() == TAG_GIF_SOUND) {	// 声音图标
				// Only the sound and pen listeners built in setRedDrawView get a non-null msg, and
				// only these branches read it.
				int wordNo = gWord[msg.arg1].wordNo;
				if (mPrepack == 1) {
					int soundId = XHZ.getRawResourceIdByName(context, "word" + wordNo);
					mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, soundId);
				} else {
					String soundPath = XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/word" + wordNo + ".mp3";
					mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, soundPath);
				}
			} else if (v.getTag() == TAG_GIF_RUBBER) {	// 橡皮图标
				DrawView drawView = (DrawView)gifRootView.findViewWithTag(TAG_GIF_REDDRAW);
				drawView.clear();
				
			} else if (v.getTag() == TAG_GIF_PEN) {		// 笔图标
				BitmapGifView bgv = (BitmapGifView)gifRootView.findViewWithTag(TAG_GIF);
				bgv.startOnFirst();
				
				int wordNo = gWord[msg.arg1].wordNo;
				if (mPrepack == 1) {
					int soundId = XHZ.getRawResourceIdByName(context, "word" + wordNo);
					mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, soundId);
				} else {
					String soundPath = XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/word" + wordNo + ".mp3";
					mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, soundPath);
				}
			} else if (v.getTag() == TAG_GIF_CLOSE) {	// 关闭图标
				// onClick runs on the UI thread, so runOnUiThread runs this at once; nulling
				// gifRootView lets gHandler open the next overlay.
				runOnUiThread(new Runnable() {
					public void run() {
						rLayout.removeView(gifRootView);
						gifRootView = null;
					}
				});
				
			}

		}
		
	}
    
    /**
     * 汉字数据structure
     */
	public class WordInfo {
		String chinese;
		int wordNo;
		
		public WordInfo(String chinese, int wordNo) {
			this.chinese = chinese;
			this.wordNo = wordNo;
		}
	}
}
