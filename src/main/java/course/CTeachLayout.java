/*
 * Runs the single-character teaching part of a lesson video, reading each character and its
 * timings from the lesson text lines and driving the screen from one runnable that is posted again
 * and again on the parent handler. In step 1 the runnable waits for each character's show time,
 * pauses the video, adds a red card with its sound, then pulses the card with a phrase sound and
 * resumes. Step 2 pulses every card again at a fixed interval. Step 3 plays an ending sound, shows
 * two buttons and, once one of them resumes the video, waits for the teach end time before handing
 * the parent a CStoryLayout. The runnable and the click listener share mStep, mStep2, mStep3 and
 * mRunnableDelayMs, and exitLayout clears the handler and the player.
 */
package course;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BaseLayout;
import com.FullScreenVideo;
import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

// 教单字
public class CTeachLayout extends BaseLayout {
	Context context;
	FullScreenVideo mVideoView;
	Handler mHandler;
	int mWeekNo, mCourseNo, mPrepack;

	Runnable mRunnable = null;
	long mRunnableDelayMs = 0;
	int mStep; // 执行步骤：1=逐字讲解 2=复习 3=结束
	int mStep2, mStep3; // 步骤2，步骤3
	ReplayMediaPlayer mSoundPlayer = null;
	CharInfo mCharInfo;
	int mTeachBeginMs, mTeachEndMs;

	String[] mCharTag;
	Point[] mCharCenterPt;

	public CTeachLayout(Context context, FullScreenVideo parentVideoView, Handler parentHandler,
			int weekNo, int courseNo) {
		super(context);
		mWeekNo = weekNo;
		mCourseNo = courseNo;
		// Week and course numbers are 1-based indexes into the pack table; mPrepack 1 later
		// selects bundled raw sounds, any other value selects downloaded mp3 files.
		mPrepack = GlobalData.gPackInfo[mWeekNo - 1].getPrepack()[mCourseNo - 1];

		this.context = context;
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mVideoView = parentVideoView;
		mHandler = parentHandler;
		mRunnable = new VideoRunnable();
		mStep = 1;
		mStep2 = 1;
		mStep3 = 1;

		mCharInfo = new CharInfo();
		loadData();
		boolean bGetData = setData();
		// On missing data the constructor stops here, so no positions or tags are built, the video
		// is not started and no runnable is ever posted.
		if (bGetData == false) {
			XHZ.showAToast(context, "文件缺失 請刪除本課重新下載", false);
			return;
		}
		mCharCenterPt = new Point[mCharInfo.charCount];
		// Card centres share y 52 and run from x 49 to 870, spaced more tightly as the count
		// grows.
		if (mCharInfo.charCount == 5) {
			mCharCenterPt[0] = new Point(49, 52);
			mCharCenterPt[1] = new Point(252, 52);
			mCharCenterPt[2] = new Point(453, 52);
			mCharCenterPt[3] = new Point(663, 52);
			mCharCenterPt[4] = new Point(870, 52);
		} else if (mCharInfo.charCount == 6) {
			mCharCenterPt[0] = new Point(49, 52);
			mCharCenterPt[1] = new Point(211, 52);
			mCharCenterPt[2] = new Point(376, 52);
			mCharCenterPt[3] = new Point(540, 52);
			mCharCenterPt[4] = new Point(705, 52);
			mCharCenterPt[5] = new Point(870, 52);
		} else if (mCharInfo.charCount == 7) {
			mCharCenterPt[0] = new Point(49, 52);
			mCharCenterPt[1] = new Point(184, 52);
			mCharCenterPt[2] = new Point(322, 52);
			mCharCenterPt[3] = new Point(457, 52);
			mCharCenterPt[4] = new Point(595, 52);
			mCharCenterPt[5] = new Point(732, 52);
			mCharCenterPt[6] = new Point(870, 52);
		}
		mCharTag = new String[mCharInfo.charCount];
		for (int i = 0; i < mCharInfo.charCount; i++) {
			// showNewCharCard adds each card under this tag, and the hint and review steps find it
			// again through findViewWithTag.
			mCharTag[i] = "TAG_CHAR_" + i;
		}

		mVideoView.setStartMilliSec(mTeachBeginMs);
		mVideoView.seekTo(mTeachBeginMs);
		mVideoView.start();
		// The first poll runs 200 ms after playback starts from the teach begin time.
		mRunnableDelayMs = 200; // 200ms后检查视频进度
		checkVideoTimePoint();

		if (XHZ.TEST_TYPE == XHZ.TEST_COURSE) {
			ImageView testBtn = XHZ.addImageViewButton(context, "TAG_TEST", "btn_right_1", "btn_right_2", this, 974, 250, true);
			testBtn.setOnClickListener(new onBtnClick());
		}
	}

	boolean setData() {
		String[] txt = CourseLayout.wordINITexture;
		if (txt == null) {
			return false;
		}
		boolean bGetWord = false;
		int charCount = 0;
		for (int i = 0; i < txt.length; i++) {
			// Every line needs at least one character, because that first character is the section
			// marker.
			String key = txt[i].substring(0, 1);

			if (key.equals("@")) {
				bGetWord = true;
			}
			if (bGetWord) {
				if (key.equals("$")) {
					break;
				}
				System.out.println("txt[" + i + "]" + txt[i]);
				// This first pass only sizes the arrays, counting each line that holds "=" between
				// "@" and "$".
				if (txt[i].contains("=")) {
					charCount++;
				}
			}
		}
		System.out.println("char count = " + charCount);
		if (charCount == 0) {
			return false;
		}
		mCharInfo.charCount = charCount;
		mCharInfo.charNo = new int[charCount];
		mCharInfo.charMp3FN = new String[charCount];
		mCharInfo.charShowMs = new TimePoint[charCount];
		mCharInfo.phraseMp3FN = new String[charCount];
		mCharInfo.teachChar = new String[charCount];

		bGetWord = false;
		int cInt = 0;
		for (int i = 0; i < txt.length; i++) {
			String key = txt[i].substring(0, 1);

			if (key.equals("@")) {
				bGetWord = true;
			}
			if (bGetWord) {
				if (key.equals("$")) {
					break;
				}
				// Fields are split on "|": field 0 is the number, 1 the character, 3 its sound
				// name and 7 the phrase sound name. A number of 12, for example, stores 1 under
				// KEY_WORD_LREAN_12.
				if (txt[i].contains("=") && txt[i].contains("汉字")) {
					String[] value = txt[i].split("=")[1].split("\\|");
					mCharInfo.charNo[cInt] = Integer.valueOf(value[0]);
					mCharInfo.teachChar[cInt] = value[1];
					mCharInfo.charMp3FN[cInt] = value[3];
					mCharInfo.phraseMp3FN[cInt] = value[7];
					XHZ.setIntValueByKey(context, "KEY_WORD_LREAN_" + mCharInfo.charNo[cInt], 1);
					cInt++;
				}
			}
		}

		bGetWord = false;
		cInt = 0;
		for (int i = 0; i < txt.length; i++) {
			String key = txt[i].substring(0, 1);

			if (key.equals("%")) {
				bGetWord = true;
			}
			if (bGetWord) {
				if (key.equals("^")) {
					break;
				}
				// Show times come from the "%" to "^" section in seconds, and only the first
				// charCount entries are kept, so "12.5" becomes a beginMs of 12500.
				if (txt[i].contains("=") && (cInt < charCount)) {
					String[] value = txt[i].split("=")[1].split("\\|");
					mCharInfo.charShowMs[cInt] = new TimePoint(Float.valueOf(value[0]), 0f);
					cInt++;
				}
			}
		}

		// 取lesson层时间
		bGetWord = false;
		cInt = 0;
		for (int i = 0; i < txt.length; i++) {
			String key = txt[i].substring(0, 1);

			if (key.equals("$")) {
				bGetWord = true;
			}
			if (bGetWord) {
				if (key.equals("%")) {
					break;
				}
				if (txt[i].contains("=")) {
					// The lesson times sit on the twelfth "=" line after "$". A value of
					// "3.2|45.7" gives a begin of 3200 ms and an end of 45700 ms.
					if (cInt == 11) {
						String[] value = txt[i].split("=")[1].split("\\|");
						mTeachBeginMs = (int) (1000 * Float.valueOf(value[0]));
						mTeachEndMs = (int) (1000 * Float.valueOf(value[1]));
					}
					cInt++;
				}
			}
		}

		return true;
	}

	void loadData() {
	}

	void checkVideoTimePoint() {
		// The same runnable is posted each time, and the delay is whatever the step that just ran
		// chose.
		mHandler.postDelayed(mRunnable, mRunnableDelayMs);
	}

	void showNewCharCard() {
		// mStep2 is 1-based, so the card for the first character uses index 0. The card is 116 by
		// 116 with red text of size 86.
		XHZ.addTextViewByCenter(context, mCharTag[mStep2 - 1], mCharInfo.teachChar[mStep2 - 1], true, this, mCharCenterPt[mStep2 - 1].x,
				mCharCenterPt[mStep2 - 1].y, 116, 116, 86, Color.RED);
		if (mPrepack == 1) {
			mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, mCharInfo.charMp3FN[mStep2 - 1]));
		} else {
			// In week 2, a sound name "a1" resolves to DEVICE_SAVE_DIR + "andw2/a1.mp3".
			mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR
					+ "andw" + mWeekNo + "/" + mCharInfo.charMp3FN[mStep2 - 1] + ".mp3");
		}
		System.out.println("创建文字" + mStep2);
	}

	void hintNewCharCard() {
		Message msg = new Message();
		// The pulse animation runs through goCharActionHandler, with the view found by the tag its
		// card was created under.
		msg.obj = findViewWithTag(mCharTag[mStep2 - 1]);
		goCharActionHandler.sendMessage(msg);
		if (mPrepack == 1) {
			mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, mCharInfo.phraseMp3FN[mStep2 - 1]));
		} else {
			mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR
					+ "andw" + mWeekNo + "/" + mCharInfo.phraseMp3FN[mStep2 - 1] + ".mp3");
		}
		System.out.println("提醒文字" + mStep2);
	}

	void showReviewCharCard() {
		Message msg = new Message();
		msg.obj = findViewWithTag(mCharTag[mStep2 - 1]);
		goCharActionHandler.sendMessage(msg);
		if (mPrepack == 1) {
			mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, mCharInfo.charMp3FN[mStep2 - 1]));
		} else {
			mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR
					+ "andw" + mWeekNo + "/" + mCharInfo.charMp3FN[mStep2 - 1] + ".mp3");
		}
		System.out.println("复习文字" + mStep2);
	}

	@Override
	public void exitLayout() {
		// All callbacks and messages on the shared parent handler are removed, including the
		// pending poll.
		mHandler.removeCallbacksAndMessages(null);
		mRunnable = null;
		if (mSoundPlayer != null) {
			mSoundPlayer.stop(true);
			mSoundPlayer.release();
			mSoundPlayer = null;
		}
	}

	class TimePoint {
		int beginMs, endMs;

		public TimePoint(float begin, float end) {
			beginMs = (int) (1000 * begin);
			endMs = (int) (1000 * end);
		}
	}

	class CharInfo {
		int charCount; // 共有几个字
		int[] charNo; // 每个字的数字编号
		String[] teachChar; // 教学的汉字
		TimePoint[] charShowMs; // 每个字显示时刻
		String[] charMp3FN, phraseMp3FN;
	}

	/**
	 * Each message pulses its view to double scale over 200 ms and back to normal over another 200
	 * ms.
	 */
	Handler goCharActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final View clickedView = (View) msg.obj;

			final AnimatorSet setBoth = new AnimatorSet();
			final AnimatorSet setFirst = new AnimatorSet();
			final AnimatorSet setSecond = new AnimatorSet();

			setFirst.playTogether(
					ObjectAnimator.ofFloat(clickedView, "scaleX", 2),
					ObjectAnimator.ofFloat(clickedView, "scaleY", 2));
			setFirst.setDuration(200);

			setSecond.playTogether(
					ObjectAnimator.ofFloat(clickedView, "scaleX", 1),
					ObjectAnimator.ofFloat(clickedView, "scaleY", 1));
			setSecond.setDuration(200);

			setBoth.playSequentially(setFirst, setSecond);
			setBoth.start();
		}
	};

	class VideoRunnable implements Runnable {
		@Override
		public void run() {
			// While the banner is shown, the tick only reposts itself, so no step advances and the
			// video position is not checked.
			if (((CourseLayout) getParent()).getIsBannerShow()) {
				mHandler.postDelayed(mRunnable, mRunnableDelayMs);
				return;
			}

			if (mVideoView != null) {
				if (mStep == 1) { // 第一次阅读：逐字讲解
					if (mStep2 <= mCharInfo.charCount) { // 每次多个字
						// Sub-step 1 keeps polling every 200 ms until the show time is reached.
						// After that each character holds the video about 6 s: 3 s after the card
						// and 3 s after the hint.
						if (mStep3 == 1) { // 显示单字卡片
							int targetMs = mCharInfo.charShowMs[mStep2 - 1].beginMs;
							if (mVideoView.getCurrentPosition() >= targetMs) {
								mVideoView.pause(true);
								showNewCharCard();
								mRunnableDelayMs = 3000; // 放音延迟

								mStep3 = 2;
							}
						} else if (mStep3 == 2) { // 提醒1次
							hintNewCharCard();
							mRunnableDelayMs = 3000;
							mStep3 = 3;
						} else if (mStep3 == 3) { // 进入下一个字
							mStep2++;
							mStep3 = 1;
							mRunnableDelayMs = 200;
							mVideoView.start();
							System.out.println("下一个字");
						}
					} else {
						// Once all cards are shown, the video resumes and one card is reviewed
						// every 1650 ms.
						System.out.println("第二次阅读");
						mStep = 2;
						mStep2 = 1;
						mVideoView.start();
						mRunnableDelayMs = 1650;
					}
				} else if (mStep == 2) { // 第二次阅读：复习
					if (mStep2 <= mCharInfo.charCount) { // 每次多个字
						showReviewCharCard();
						mStep2++;
					} else {
						// The 10 s delay is the next tick if the ending sound runs long. Its
						// completion listener posts an extra tick at 200 ms, and the mStep2 change
						// to 2 keeps the buttons from being added twice.
						mVideoView.pause(true);
						mStep = 3;mStep2 = 1;
						mRunnableDelayMs = 10000;
						ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(context, "wordend1"), new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mRunnableDelayMs = 200;
								checkVideoTimePoint();
								mp.release();
							}
						});
					}
				} else if (mStep == 3) {
					if (mStep2 == 1) { // 本课结束，确定学会
						System.out.println("教学结束:" + mVideoView.getCurrentPosition());
						mStep2 = 2;
						ImageView xuehuiBtn = XHZ.addImageViewButton(context, "TAG_XUEHUI", "btn_xuehui1", "btn_xuehui2", CTeachLayout.this, 737, 323, true);
						ImageView miaohongBtn = XHZ.addImageViewButton(context, "TAG_MIAOHONG", "btn_miaohong1", "btn_miaohong2", CTeachLayout.this, 282, 323, true);
						xuehuiBtn.setOnClickListener(new onBtnClick());
						miaohongBtn.setOnClickListener(new onBtnClick());
					} else if (mStep2 == 2) { // 等待点击按钮
					} else if (mStep2 == 3) { // 等待视频播到教学结束时刻
						// The video was resumed by the button click, so this waits for playback to
						// reach the lesson end time read in setData.
						if (mVideoView.getCurrentPosition() >= mTeachEndMs) {
							// Setting mStep2 to 0 matches no step-3 branch, and this tick ends
							// without posting another.
							mStep2 = 0;
							exitLayout();
							((CourseLayout) getParent()).goNext(new CStoryLayout(context, mVideoView, mHandler, mWeekNo, mCourseNo));
							return;
						}
					}
				}
			}
			checkVideoTimePoint();
		}
	}

	class onBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getTag() == "TAG_TEST") {
				if (((CourseLayout) getParent()).getIsBannerShow()) {
					return;
				}
				// The test button jumps straight to the ending state, just as when the review
				// finishes, and does nothing once step 3 is reached.
				if (mStep != 3) {
					mVideoView.seekTo(mTeachEndMs);
					mVideoView.pause(true);
					mStep = 3;
					mStep2 = 1;
					mRunnableDelayMs = 10000;
					ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(context, "wordend1"), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							mRunnableDelayMs = 200;
							checkVideoTimePoint();
						}
					});
				}
			}

			if (((CourseLayout) getParent()).getIsBannerShow()) {
				return;
			}

			// This button resumes the video and removes both buttons. The other button opens the
			// red drawing view for all character numbers, starting with the first, and leaves step
			// 3 waiting.
			if (v.getTag() == "TAG_XUEHUI") {
				mStep2 = 3;
				mVideoView.start();
				XHZ.removeViewByTag(CTeachLayout.this, "TAG_XUEHUI");
				XHZ.removeViewByTag(CTeachLayout.this, "TAG_MIAOHONG");
			} else if (v.getTag() == "TAG_MIAOHONG") {
				((CourseLayout) getParent()).setRedDrawView(0, mCharInfo.charNo[0], mCharInfo.charNo, true);
			}
		}
	}
}
