/*
 * Runs a three-round character quiz on top of a shared full-screen video, then passes the video
 * and handler on to a song layout. The constructor's setData call reads the course text and three
 * position files into time windows, coordinates and per-character data, builds shuffled question
 * and option orders, seeks to round one and starts a polling chain on the handler. VideoRunnable
 * re-posts itself, normally every 200 ms, compares the video position with those windows, and
 * advances the state held in mStep (round), mStep2 (phase) and mStep3 (question). Taps arrive in
 * onBtnClick, which scores first-try answers, plays the righting clip and hands control back to
 * the poller. exitLayout must run before leaving so pending ticks and both players are stopped.
 */
package course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.BaseLayout;
import com.FullScreenVideo;
import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

/**
 * Expects a CourseLayout as its parent: the poller and the click handler both cast getParent() to
 * CourseLayout to check the home frame and banner and to move on to the song layout.
 */
public class CExamLayout extends BaseLayout
{
    /**
     * Week and course numbers are 1-based: the constructor indexes gPackInfo with weekNo-1 and
     * courseNo-1, and both numbers are spliced into file and resource names such as
     * "pytest"+week+"_"+course+"b".
     */
    int mWeekNo;
    int mCourseNo;

    /**
     * A value of 1 makes every sound, picture and ini file load from bundled raw resources looked
     * up by name; any other value reads them from the "andw"+week folder under
     * XHZ.DEVICE_SAVE_DIR, adding ".mp3" or ".png" to the stored file names.
     */
    int mPrepack;

    /**
     * The single polling task; each run ends by posting itself again, and exitLayout sets it to
     * null after clearing every queued post on the handler.
     */
    Runnable mRunnable = null;

    Context context;
    FullScreenVideo mVideoView;
    Handler mHandler;

    /**
     * Number of "=" lines in the "@" section; it sizes every per-question array and is also the
     * number of questions in each of the three rounds.
     */
    int mTargetCharCount;

    /**
     * Intro window of each round in milliseconds; when the video passes endMs the round's first
     * question is shown.
     */
    TimePoint[] mExamMs;
    /**
     * Closing clips for round 4: entry 0 plays when every question was answered right on the first
     * pick, entry 1 plays otherwise.
     */
    TimePoint[] mGoSongMs;
    /**
     * Indexed [round-1][question-1]; the clip looped while waiting for an answer. beginMs == 0
     * marks a question with no such clip, in which case the video is paused instead.
     */
    TimePoint [][] mExamWaittingMs;
    /**
     * Indexed [round-1][question-1]; the clip played after a correct pick. Reaching its endMs
     * moves the poller to the next question or round.
     */
    TimePoint [][] mExamRightingMs;

    /**
     * mStep is the round: 1-3 are quiz rounds, 4 plays the closing clip, 5 is set just before
     * leaving. mStep2 is the phase: -1 waits to start the round-two prompt, 0 while it plays, 1
     * intro video, 2 awaiting an answer, 3 righting clip; in round 4, 1 seeks to the closing clip
     * and 2 waits for its end. mStep3 is the 1-based question number.
     */
    int mStep;
    int mStep2;
    int mStep3;

    /**
     * Delay before the next poll. In phase 2 its value also works as a one-tick flag: the tick
     * that switches it to WAIT_ANIM_MS or WAIT_TIME_MS only waits, and the tick after that fires
     * the prompt.
     */
    long mRunnableDelayMs;

    /**
     * Set by setQuestionItem and cleared by the first pick, right or wrong; only a correct pick
     * while it is still true raises mPassOnFirstCount and may set a star key.
     */
    boolean mIsNewQuestion = false;
    /**
     * Cleared while the round-three answer reveal animates, so taps are ignored until the reveal's
     * end listener sets it again.
     */
    boolean isCanClick = true;

    final long NORMAL_TIME_MS = 200; //VIDEO检测时间间隙
    final long WAIT_TIME_MS = 5000; //无等待动画时显示提示的间隔
    final long WAIT_ANIM_MS = 3000; //等待动画后显示提示的间隔


    /**
     * Per-character data in the order of the "@" lines; question and option values are 1-based
     * numbers into this array, so value v always reads charInfo[v-1].
     */
    CharInfo[] charInfo;

    /**
     * Rebuilt by getOptionCoord before each question lays out its options; holds unscaled
     * positions that are multiplied by XHZ.DEV_SCALE_W and DEV_SCALE_H when placed.
     */
    Point[] mChineseOptionCoord;
    /**
     * Unscaled top-left of each question's frame, one entry per question, read from fields 3 and 4
     * of the matching round's position file.
     */
    Point[] coodExam1;
    Point[] coodExam2;
    Point[] coodExam3;


    /**
     * Number of option boxes per question in each round, read from fields 4, 5 and 6 of the first
     * "=" line of the "!" section.
     */
    int mExam1OptionCount;
    int mExam2OptionCount;
    int mExam3OptionCount;

    /**
     * For each round, a shuffled permutation of 1..mTargetCharCount; entry q-1 is the character
     * number asked in question q.
     */
    int [] mQuestionOrder1;
    int [] mQuestionOrder2;
    int [] mQuestionOrder3;

    /**
     * Indexed [question-1][slot]; character numbers shown as options. One random slot holds the
     * answer and every other slot holds a distinct character whose pinyin picture name differs
     * from the answer's.
     */
    int [][] mExam1OptionOrder;
    int [][] mExam2OptionOrder;
    int [][] mExam3OptionOrder;

    /**
     * Counts questions answered right on the first pick across all rounds; round 4 compares it
     * with mExamAllPassCount, which setData sets to three times the character count, so 5
     * characters give 15.
     */
    int mPassOnFirstCount = 0;
    int mExamAllPassCount;

    /**
     * Read from the saved KEY_EXAM_DEGREE. 0 makes round two show the pinyin picture with
     * character options and use the "b" prompt audio; 1 shows the character with pinyin-picture
     * options and uses the "a" audio.
     */
    int mExam2Degree = 0;

    /**
     * Reused for every question sound: each play call receives the current player and its return
     * value replaces it.
     */
    ReplayMediaPlayer mSoundPlayer = null;
    /**
     * Round-two prompt audio, created in the constructor; it is stopped, released and set to null
     * when it completes or in exitLayout, and the poller treats null as a missing file.
     */
    ReplayMediaPlayer mExam2Player = null;

    /**
     * Chooses which raw resource "wrong"+number plays after a wrong pick; read from the saved
     * KEY_WRONG_SOUND_NO.
     */
    int mErrorSoundNo = 0;


    /**
     * One tick of the exam state machine; it reads the video position, moves mStep, mStep2 and
     * mStep3 forward, shows or removes question views, then schedules the next tick through
     * checkVideoTimePoint unless the layout is leaving.
     */
    class VideoRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // While the parent shows its home frame, the tick only re-posts itself with the
            // current delay, so no phase advances until the frame is closed.
            if(((CourseLayout)CExamLayout.this.getParent()).getIsHomeFrameShow()) {
                mHandler.postDelayed(mRunnable, mRunnableDelayMs);
                return;
            }

            // With no video view the state is left untouched, but the tick still falls through to
            // checkVideoTimePoint and keeps polling.
            if (mVideoView != null)
            {
                if (mStep == 1 || mStep == 2 || mStep == 3)
                {
                    // The prompt audio starts early by its own length so it finishes as the intro
                    // ends: with endMs 60000 and a 4000 ms prompt it starts once the position
                    // reaches 56000.
                    if (mStep2 == -1)//滑入前等待
                    {
                        // When the player is null the lead is 0, so the branch below is reached at
                        // the intro's end and takes its missing-file path.
                        int promptDuration = mExam2Player != null ? mExam2Player.getDuration() : 0;
                        if (mVideoView.getCurrentPosition() >= (mExamMs[mStep - 1].endMs - promptDuration))//提示提前一点，先显示
                        {

                            setTitleItem(mStep);

                            // Phase 0 matches no branch, so the following ticks only re-post until
                            // the completion listener frees the player and sets phase 1.
                            if (mExam2Player != null) {
                                mExam2Player.start();
                                mStep2 = 0;
                                mExam2Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mExam2Player.stop(true);
                                        mExam2Player.release();
                                        mExam2Player = null;
                                        mStep2 = 1;
                                    }
                                });
                            } else {
                                // Phase stays -1 here, so every later tick repeats this pause and
                                // toast while the position is past the threshold.
                                mVideoView.pause();
                                XHZ.showAToast(context, "文件缺失 請刪除本課重新下載", false);
                            }
                        }
                    } else if (mStep2 == 1)//滑入提示,改成顯示標題
                    {
                        // Intro finished: question 1 of this round is shown and its waiting phase
                        // begins.
                        if (mVideoView.getCurrentPosition() >= mExamMs[mStep - 1].endMs) {
                            mStep2 = 2;
                            mStep3 = 1;
                            setQuestionItem(mStep, mStep3);

                            //跳到等待动画开始，开始等待动画
                            if (mExamWaittingMs[mStep - 1][mStep3 - 1].beginMs != 0) {
                                mVideoView.seekTo(mExamWaittingMs[mStep - 1][mStep3 - 1].beginMs);
                                mVideoView.start();
                            } else {
                                mVideoView.pause(true);
                            }
                        }
                        //提前顯示標題
                        if(mVideoView.getCurrentPosition() >= (mExamMs[mStep - 1].endMs - 7000)){
                            setTitleItem(mStep);
                        }
                    } else if (mStep2 == 2) //等待动画开始
                    {
                        // With a waiting clip, reaching its end first pauses and sets the 3000 ms
                        // delay; the next tick, 3 s later, sees that delay, shakes the frame,
                        // replays the question sound, restores 200 ms and restarts the clip. The
                        // cycle repeats until a pick leaves phase 2.
                        if (mExamWaittingMs[mStep - 1][mStep3 - 1].beginMs != 0) {

                            if (mVideoView.getCurrentPosition() >= mExamWaittingMs[mStep - 1][mStep3 - 1].endMs) {
                                if (mRunnableDelayMs != (WAIT_ANIM_MS)) {
                                    mRunnableDelayMs = WAIT_ANIM_MS;
                                    mVideoView.pause(true);
                                } else {
                                    setQuePromptActionAndPlaySound(mStep, mStep3);

                                    mRunnableDelayMs = NORMAL_TIME_MS; //设为正常检测时间
                                    mVideoView.seekTo(mExamWaittingMs[mStep - 1][mStep3 - 1].beginMs);
                                    mVideoView.start();
                                }
                            }
                        } else {
                            // Without a waiting clip, the first tick only lengthens the delay to
                            // 5000 ms; every later tick, 5 s apart, fires the prompt. The delay
                            // stays at 5000 until a correct pick or the test button resets it.
                            if (mRunnableDelayMs != (WAIT_TIME_MS)) {
                                mRunnableDelayMs = WAIT_TIME_MS; //延长检测间隔
                            } else {
                                setQuePromptActionAndPlaySound(mStep, mStep3);
                            }
                        }
                    } else if (mStep2 == 3) //回答正确开始
                    {
                        // Righting clip finished: the next question is shown, or the round ends
                        // after the last one.
                        if (mVideoView.getCurrentPosition() >= mExamRightingMs[mStep - 1][mStep3 - 1].endMs) {
                            //update UI
                            if (mStep3 < mTargetCharCount) {
                                // For a next question with a waiting clip, the video keeps playing
                                // from where the righting clip stopped rather than being sought;
                                // the phase-2 check then waits for that clip's endMs.
                                mStep2 = 2;
                                mStep3++;

                                if (mExamWaittingMs[mStep - 1][mStep3 - 1].beginMs == 0)
                                    mVideoView.pause(true);

                                setQuestionItem(mStep, mStep3);
                            } else if (mStep3 == mTargetCharCount) {
                                // The title is removed so setTitleItem can add the next round's
                                // title.
                                XHZ.removeViewByTag(CExamLayout.this, "EXAM_TITLE");

                                mStep++;
                                // Round two starts in phase -1 to play its prompt first; round
                                // three starts in phase 1 and the video runs on into its intro
                                // without a seek. After round three mStep becomes 4 with phase 1
                                // and the video is paused.
                                mStep2 = 1;
                                if (mStep == 2)
                                    mStep2 = -1;    //第二关开始前先播放提示音
                                if (mStep < 4)
                                    mVideoView.start();
                                else
                                    mVideoView.pause();
                            }
                        }
                    }
                } else if (mStep == 4)//考试结束后释放
                {
                    // Chooses the closing clip: with 5 characters the total is 15, so 15 first-try
                    // answers play entry 0 and 14 or fewer play entry 1.
                    if (mStep2 == 1) {
                        if (mPassOnFirstCount >= mExamAllPassCount)//全对
                        {
                            mVideoView.seekTo(mGoSongMs[0].beginMs);
                        } else {
                            mVideoView.seekTo(mGoSongMs[1].beginMs);
                        }
                        mVideoView.start();

                        // Phase 2 waits for the end of whichever clip was chosen, using the same
                        // comparison as above.
                        mStep2 = 2;
                    } else if (mStep2 == 2) {
                        if (mPassOnFirstCount >= mExamAllPassCount)//全对
                        {
                            if (mVideoView.getCurrentPosition() >= (mGoSongMs[0].endMs)) {
                                mStep2 = 3;
                                // mStep becomes 5 and the layout leaves; the return skips
                                // checkVideoTimePoint, so no tick is posted after exitLayout has
                                // cleared the handler and mRunnable.
                                mStep++;

                                //update UI
                                exitLayout();
                                ((CourseLayout) getParent()).goNext(new CSongLayout(context, mVideoView, mHandler));
                                return;
                            }
                        } else {
                            if (mVideoView.getCurrentPosition() >= (mGoSongMs[1].endMs)) {
                                mStep2 = 3;
                                mStep++;

                                //update UI
                                exitLayout();
                                ((CourseLayout) getParent()).goNext(new CSongLayout(context, mVideoView, mHandler));
                                return;
                            }
                        }
                    }
                }
            }

            //检测
            checkVideoTimePoint();
            }
    }

    /**
     * The runnable is created before setData because setData already seeks, starts the video and
     * posts the first tick; when setData fails a toast shows and the constructor returns early, so
     * no polling starts and mExam2Player stays null.
     */
    public CExamLayout(Context context, FullScreenVideo videoView, Handler handler, int weekNo, int courseNo)
    {
        super(context);

        mWeekNo = weekNo;
        mCourseNo = courseNo;
        // Reads the prepack flag of this course from the global pack table before setData, which
        // needs it to choose where the position files come from.
        mPrepack = GlobalData.gPackInfo[mWeekNo-1].getPrepack()[mCourseNo-1];

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.context = context;
        mVideoView = videoView;
        mHandler = handler;
        mRunnable = new VideoRunnable();

        if(!setData())
        {
            XHZ.showAToast(context, "文件缺失 請刪除本課重新下載", false);
            return;
        }

        // Both values come from saved settings; they decide which wrong-answer sound plays and how
        // round two is laid out.
        mErrorSoundNo = XHZ.getIntValueByKey(context, GlobalData.KEY_WRONG_SOUND_NO);
        mExam2Degree = XHZ.getIntValueByKey(context, GlobalData.KEY_EXAM_DEGREE);

        // The TAG_TEST button appears only when XHZ.TEST_TYPE equals XHZ.TEST_COURSE; its clicks
        // go through onBtnClick's TAG_TEST branch.
        if(XHZ.TEST_TYPE == XHZ.TEST_COURSE) {
            XHZ.addImageViewButton(context, "TAG_TEST",
                    "btn_right_1", "btn_right_2", this, 974, 250, true).setOnClickListener(new onBtnClick());
        }

        // Degree 0 loads the prompt whose name ends in "b"; every other degree loads the "a"
        // prompt. Each comes from raw resources when prepacked or from the week's folder
        // otherwise.
        if(mExam2Degree == 0)
            if(mPrepack == 1)
               mExam2Player = ReplayMediaPlayer.createEffectFromID(context, mExam2Player, XHZ.getRawResourceIdByName(context, "pytest" + mWeekNo + "_" + mCourseNo + "b"));
            else
               mExam2Player = ReplayMediaPlayer.createEffectFromPath(context, mExam2Player, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/pytest" + mWeekNo + "_" + mCourseNo + "b" + ".mp3");
        else
            if(mPrepack == 1)
                mExam2Player = ReplayMediaPlayer.createEffectFromID(context, mExam2Player, XHZ.getRawResourceIdByName(context, "pytest" + mWeekNo + "_" + mCourseNo + "a"));
            else
                mExam2Player = ReplayMediaPlayer.createEffectFromPath(context, mExam2Player, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/pytest" + mWeekNo + "_" + mCourseNo + "a" + ".mp3");
    }

    @Override
    public void resumeLayout()
    {
        super.resumeLayout();
    }

    @Override
    public void pauseLayout()
    {
        super.pauseLayout();
    }

    //读取考试配置及组件坐标
    boolean setData()
    {
        // Parses the sections of CourseLayout.wordINITexture, each opened by a line whose first
        // character is the marker ("!", "@", "$", "^", "*") and closed by the next marker, with
        // data lines of the form name=field|field|.... It then reads three position files, starts
        // round one and builds the random orders. Returns false when no character lines exist or a
        // position file cannot be read.
        int charCount = 0;
        boolean isStart = false;

        //target count test
        String[] txt = CourseLayout.wordINITexture;
        // First pass only counts "=" lines from the "@" line up to the first "$" line; the count
        // sizes every array allocated below.
        for (int i = 0; i < txt.length; i++) {
            if (txt[i].substring(0, 1).equals("@")) {
                isStart = true;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("$")) {
                    break;
                }

                System.out.println("txt[" + i + "]" + txt[i]);
                if (txt[i].contains("=")) {
                    charCount++;
                }
            }
        }

        System.out.println("char count = " + charCount);
        // Returning here happens before any array is allocated or the video is touched.
        if (charCount == 0) {
            return false;
        }
        mTargetCharCount = charCount;

        //坐标表初始化
        mRunnableDelayMs = 0;
        // Every per-question table has 3 rows, one per round, of mTargetCharCount entries;
        // mGoSongMs keeps exactly two entries.
        mExamMs = new TimePoint[3];
        mExamWaittingMs = new TimePoint[3][mTargetCharCount];
        mExamRightingMs = new TimePoint[3][mTargetCharCount];
        mGoSongMs = new TimePoint[2];
        charInfo = new CharInfo[mTargetCharCount];

        coodExam1 = new Point[mTargetCharCount];
        coodExam2 = new Point[mTargetCharCount];
        coodExam3 = new Point[mTargetCharCount];

        //read config to array
        isStart = false;
        // Only the first "=" line after "!" is used, and the scan stops early at the "@" line if
        // none is found.
        for (int i = 0; i < txt.length; i++)
        {
            if (txt[i].substring(0, 1).equals("!")) {
                isStart = true;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("@")) {
                    break;
                }

                //!选项个数，第5至7项为三个游戏的选项数
                if (txt[i].contains("=")) {
                    // Fields are 0-based after the "=", so a value "a|b|c|d|3|4|3" gives 3, 4 and
                    // 3 options to rounds one to three.
                    String content = txt[i].split("=")[1];
                    String[] words = content.split("\\|");

                    mExam1OptionCount = Integer.valueOf(words[4]);
                    mExam2OptionCount = Integer.valueOf(words[5]);
                    mExam3OptionCount = Integer.valueOf(words[6]);
                    break;
                }

            }
        }

        //@目标信息
        isStart = false;
        // Same bounds as the counting pass, so index ends at exactly mTargetCharCount and each "="
        // line fills one CharInfo in order.
        int index = 0;
        for (int i = 0; i < txt.length; i++)
        {
            if (txt[i].substring(0, 1).equals("@")) {
                isStart = true;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("$")) {
                    break;
                }

                //格式：编号|汉字|拼音图|读音|动画|词语|位置(右)|词语读音
                if (txt[i].contains("=")) {
                    String content = txt[i].split("=")[1];
                    String[] words = content.split("\\|");

                    charInfo[index] = new CharInfo();
                    charInfo[index].targetNo = Integer.valueOf(words[0]);
                    charInfo[index].targetChinese = words[1];
                    charInfo[index].targetPYPicFn = words[2];
                    charInfo[index].targetSoundFn = words[3];
                    charInfo[index].targetGifFn = words[4];
                    charInfo[index].phraseChinese = words[5];
                    // "右" in field 6 stores false and any other text stores true; the flag picks
                    // which side of the round-three frame holds the blank grid.
                    if(words[6].equals("右"))
                        charInfo[index].isTargetChineseOnTheRight = false;
                    else
                        charInfo[index].isTargetChineseOnTheRight = true;

                    charInfo[index].phraseSoundFn = words[7];
                    index++;
                }

            }
        }

        //$TIME
        isStart = false;
        // Only the 8th, 9th and 10th "=" lines of the "$" section (index 7, 8, 9) are kept, as the
        // intro windows of rounds one to three; other lines are counted and skipped.
        index = 0;
        for (int i = 0; i < txt.length; i++) {
            if (txt[i].substring(0, 1).equals("$")) {
                isStart = true;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("%")) {
                    break;
                }

                if (txt[i].contains("=")) {
                    if (index == 7) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamMs[0] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));

                    }

                    if (index == 8) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamMs[1] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));
                    }

                    if (index == 9) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamMs[2] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));
                    }

                    index++;
                }

            }
        }

        //^等待时间，">"分隔三个游戏
        isStart = false;
        // order picks the round: lines before the first ">" fill round one, after one ">" round
        // two, after two round three; x1, x2 and x3 count the entries filled in each.
        int order = 0;
        int x1 = 0;
        int x2 = 0;
        int x3 = 0;
        for (int i = 0; i < txt.length; i++) {
            if (txt[i].substring(0, 1).equals("^")) {
                isStart = true;
            }

            // The ">" count is taken before the isStart test, so ">" lines anywhere earlier in the
            // text also advance order.
            if (txt[i].substring(0, 1).equals(">")) {
                order++;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("*")) {
                    break;
                }

                if (txt[i].contains("=")) {
                    // Lines beyond mTargetCharCount in a round are ignored instead of overflowing
                    // the row.
                    if (order == 0 && x1 < mTargetCharCount) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamWaittingMs[0][x1] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));

                        // A zero in either field clears both, because the poller treats beginMs ==
                        // 0 as the mark of a question without a waiting clip.
                        if (Float.valueOf(words[0]) == 0 || Float.valueOf(words[1]) == 0)//说明该题不需要等待
                        {
                            mExamWaittingMs[0][x1].beginMs = 0;
                            mExamWaittingMs[0][x1].endMs = 0;
                        }
                        x1++;
                    }

                    if (order == 1 && x2 < mTargetCharCount) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamWaittingMs[1][x2] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));
                        if (Float.valueOf(words[0]) == 0 || Float.valueOf(words[1]) == 0)//说明该题不需要等待
                        {
                            mExamWaittingMs[1][x2].beginMs = 0;
                            mExamWaittingMs[1][x2].endMs = 0;
                        }
                        x2++;
                    }

                    if (order == 2 && x3 < mTargetCharCount) {
                        String[] words = txt[i].split("=")[1].split("\\|");
                        mExamWaittingMs[2][x3] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));
                        if (Float.valueOf(words[0]) == 0 || Float.valueOf(words[1]) == 0)//说明该题不需要等待
                        {
                            mExamWaittingMs[2][x3].beginMs = 0;
                            mExamWaittingMs[2][x3].endMs = 0;
                        }
                        x3++;
                    }

                }

            }
        }

        //* GOSONG
        isStart = false;
        // The first two "=" lines after "*" fill mGoSongMs[0] and [1]; extra lines before "~" are
        // ignored by the length check.
        index = 0;
        for (int i = 0; i < txt.length; i++) {
            if (txt[i].substring(0, 1).equals("*")) {
                isStart = true;
            }

            if (isStart) {
                if (txt[i].substring(0, 1).equals("~")) {
                    break;
                }

                if ((txt[i].contains("=") && index < mGoSongMs.length)) {
                    String[] words = txt[i].split("=")[1].split("\\|");
                    mGoSongMs[index] = new TimePoint(Float.valueOf(words[0]), Float.valueOf(words[1]));
                    index++;
                }
            }
        }

        //三个游戏的位置信息
        String[] txt1;
        // Round one's positions come from the "gamest" file; prepacked courses read it from
        // resources, others from the "andw"+week folder.
        if(mPrepack == 1)
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamest" + mCourseNo, "ini", "", false, false);
        else
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamest" + mCourseNo, "ini", "andw" + mWeekNo, true, false);

        if (txt1 == null) {
            return false;
        }

        int l = 0;
        int row = 0;

        // Reading stops at the first "=" line that also contains "@". For a line whose fields 1 to
        // 4 are 12.5|15|300|80, the righting clip runs 12500 to 15000 ms and the frame sits at
        // (300, 80); rows past the character count are counted but not stored.
        for (l = 0; l < txt1.length; l++)
        {
            if(txt1[l].contains("="))
            {
                if(txt1[l].contains("@"))break;

                if(row<coodExam1.length) {
                    String content = txt1[l].split("=")[1];
                    String[] words = content.split("\\|");

                    mExamRightingMs[0][row] = new TimePoint(Float.valueOf(words[1]), Float.valueOf(words[2]));
                    coodExam1[row] = new Point(Integer.valueOf(words[3]), Integer.valueOf(words[4]));
                }
                row++;
            }
        }

        // Round two reads the "gamend" file with the same line format and limits.
        if(mPrepack == 1)
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamend" + mCourseNo, "ini", "", false, false);
        else
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamend" + mCourseNo, "ini", "andw" + mWeekNo, true, false);

        if (txt1 == null) {
            return false;
        }

        l = 0;
        row = 0;

        for (l = 0; l < txt1.length; l++)
        {
            if(txt1[l].contains("="))
            {
                if(txt1[l].contains("@"))break;

                if(row<coodExam2.length) {
                    String content = txt1[l].split("=")[1];
                    String[] words = content.split("\\|");

                    mExamRightingMs[1][row] = new TimePoint(Float.valueOf(words[1]), Float.valueOf(words[2]));
                    coodExam2[row] = new Point(Integer.valueOf(words[3]), Integer.valueOf(words[4]));

                }
                row++;
            }
        }

        // Round three reads the "gamerd" file with the same line format and limits.
        if(mPrepack == 1)
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamerd" + mCourseNo, "ini", "", false, false);
        else
            txt1 = XHZ.readTextFile(context, "week" + mWeekNo + "gamerd" + mCourseNo, "ini", "andw" + mWeekNo, true, false);

        if (txt1 == null) {
            return false;
        }

        l = 0;
        row = 0;

        for (l = 0; l < txt1.length; l++)
        {
            if(txt1[l].contains("="))
            {
                if(txt1[l].contains("@"))break;

                if(row<coodExam3.length) {
                    String content = txt1[l].split("=")[1];
                    String[] words = content.split("\\|");

                    mExamRightingMs[2][row] = new TimePoint(Float.valueOf(words[1]), Float.valueOf(words[2]));
                    coodExam3[row] = new Point(Integer.valueOf(words[3]), Integer.valueOf(words[4]));
                }
                row++;
            }
        }

        // Scores reset and round one's intro plays from its start; the first tick is only posted
        // here, with the 200 ms delay.
        mPassOnFirstCount = 0;
        mExamAllPassCount = mTargetCharCount * 3;	//3个游戏回合

        mStep = 1;
        mStep2 = 1;
        mVideoView.seekTo(mExamMs[0].beginMs);
        mVideoView.start();

        mRunnableDelayMs = NORMAL_TIME_MS;
        checkVideoTimePoint();

        //随机算法-----------------------------------------
        //1
        //取出游戏中不重复的随机整数作为参考问题数字顺序
        mQuestionOrder1 = new int[mTargetCharCount];
        for (int i = 0; i < mTargetCharCount; i++)
            mQuestionOrder1[i] = -1;

        // Rejection sampling: each slot draws a number in 1..n and redraws while another slot
        // already holds it, giving a permutation such as [2, 3, 1] for n = 3. Slots not yet filled
        // hold -1, which never matches a draw.
        for(int i=0;i<mTargetCharCount;i++)
        {
            boolean isOK = false;
            int value = -1;

            while(isOK==false)
            {
                //取不超过字数的随机整数
                isOK = true;
                // The remainder of the rounded draw lies in 0..n-1, so adding 1 gives the 1-based
                // character numbers used across the class.
                int swapValue = (int)(Math.round(Math.random()*100000) % mTargetCharCount);
                value = swapValue+1;

                for(int x=0;x<mTargetCharCount;x++)
                {
                    //验证是否重复
                    if(x!=i && mQuestionOrder1[x]==value)
                    {
                        isOK = false;
                        break;
                    }
                }

                if(isOK)
                {
                    mQuestionOrder1[i] = value;
                }
            }
        }

        //2
        //取出游戏中不重复的随机整数作为参考问题数字顺序
        mQuestionOrder2 = new int[mTargetCharCount];
        for (int i = 0; i < mTargetCharCount; i++)
            mQuestionOrder2[i] = -1;

        // Same shuffle, giving round two its own question order.
        for(int i=0;i<mTargetCharCount;i++)
        {
            boolean isOK = false;
            int value = -1;

            while(isOK==false)
            {
                //取不超过字数的随机整数
                isOK = true;
                int swapValue = (int)(Math.round(Math.random()*100000) % mTargetCharCount);
                value = swapValue+1;

                for(int x=0;x<mTargetCharCount;x++)
                {
                    //验证是否重复
                    if(x!=i && mQuestionOrder2[x]==value)
                    {
                        isOK = false;
                        break;
                    }
                }

                if(isOK)
                {
                    mQuestionOrder2[i] = value;
                }
            }
        }

        //3
        //取出游戏中不重复的随机整数作为参考问题数字顺序
        mQuestionOrder3 = new int[mTargetCharCount];
        for (int i = 0; i < mTargetCharCount; i++)
            mQuestionOrder3[i] = -1;

        // Same shuffle, giving round three its own question order.
        for(int i=0;i<mTargetCharCount;i++)
        {
            boolean isOK = false;
            int value = -1;

            while(isOK==false)
            {
                //取不超过字数的随机整数
                isOK = true;
                int swapValue = (int)(Math.round(Math.random()*100000) % mTargetCharCount);
                value = swapValue+1;

                for(int x=0;x<mTargetCharCount;x++)
                {
                    //验证是否重复
                    if(x!=i && mQuestionOrder3[x]==value)
                    {
                        isOK = false;
                        break;
                    }
                }

                if(isOK)
                {
                    mQuestionOrder3[i] = value;
                }
            }
        }

        //对于三款游戏
        //选择题1 根据拼音选汉字，随机确定答案的位置，其余选项选用拼音图不同的汉字
        mExam1OptionOrder = new int[mTargetCharCount][];

        // For each question one random slot receives the answer first; the loop then fills every
        // remaining slot, and the debug prints show the answer and each option's character.
        for(int i=0;i<mTargetCharCount;i++)
        {
            mExam1OptionOrder[i] = new int[mExam1OptionCount];
            for(int x=0;x<mExam1OptionCount;x++)
                mExam1OptionOrder[i][x] = -1;//设置选项为-1

            //先随机确定正确答案的位置
            int rx = (int)(Math.round(Math.random()*753951)%mExam1OptionCount);

            //record
            mExam1OptionOrder[i][rx] = mQuestionOrder1[i];
            System.out.print("问题:"+i+" 正确答案["+rx+"]=target:"+mQuestionOrder1[i]+":"+charInfo[mExam1OptionOrder[i][rx]-1].targetChinese+"……");

            //选取与答案拼音图不同的汉字作为选项
            for(int z=0;z<mExam1OptionCount;z++)
            {
                boolean isOK = false;

                // The -1 test skips the slot already holding the answer; for other slots drawing
                // repeats until a candidate passes the checks below.
                while(isOK==false && mExam1OptionOrder[i][z]==-1)
                {
                    isOK = true;
                    int value = (int)(Math.round(Math.random()*159874)%mTargetCharCount);
                    value++;

                    //排除重复的选项

                    for(int y=0;y<mExam1OptionCount;y++)
                    {
                        // A candidate is rejected if another slot already holds it or its pinyin
                        // picture name equals the answer's, which also rejects the answer itself.
                        // Filling can only finish when at least option count minus one characters
                        // have a different pinyin picture.
                        if(y!=z && (mExam1OptionOrder[i][y] == value || charInfo[value-1].targetPYPicFn.equals(charInfo[mQuestionOrder1[i]-1].targetPYPicFn)))
                        {
                            isOK = false;
                            break;
                        }
                    }

                    if(isOK)
                    {
                        mExam1OptionOrder[i][z] = value;
                    }

                }
                System.out.print(z+":("+charInfo[mExam1OptionOrder[i][z]-1].targetChinese+"),");
            }

            System.out.println("");
        }

        //选择题2 根据汉字选拼音，随机确定答案的位置，构建答案顺序
        mExam2OptionOrder = new int[mTargetCharCount][];

        // Round two's options are built with the same placement and rejection rules against
        // mQuestionOrder2.
        for(int i=0;i<mTargetCharCount;i++)
        {
            mExam2OptionOrder[i] = new int[mExam2OptionCount];
            for(int x=0;x<mExam2OptionCount;x++)
                mExam2OptionOrder[i][x] = -1;//设置选项为-1

            //先随机确定正确答案的位置
            int rx = (int)(Math.round(Math.random()*325614)%mExam2OptionCount);

            //record
            mExam2OptionOrder[i][rx] = mQuestionOrder2[i];
            System.out.print("问题:"+i+" 正确答案["+rx+"]=target:"+mQuestionOrder2[i]+":"+charInfo[mExam2OptionOrder[i][rx]-1].targetChinese+"……");

            //选取与答案拼音图不同的汉字作为选项
            for(int z=0;z<mExam2OptionCount;z++)
            {
                boolean isOK = false;

                while(isOK==false && mExam2OptionOrder[i][z]==-1)
                {
                    isOK = true;
                    int value = (int)(Math.round(Math.random()*556984)%mTargetCharCount);
                    value++;

                    //排除重复的选项

                    for(int y=0;y<mExam2OptionCount;y++)
                    {
                        if(y!=z && (mExam2OptionOrder[i][y] == value || charInfo[value-1].targetPYPicFn.equals(charInfo[mQuestionOrder2[i]-1].targetPYPicFn)))
                        {
                            isOK = false;
                            break;
                        }
                    }

                    if(isOK)
                    {
                        mExam2OptionOrder[i][z] = value;
                    }

                }
                System.out.print(z+":("+charInfo[mExam2OptionOrder[i][z]-1].targetChinese+"),");
            }

            System.out.println("");
        }

        //选择题3 词语选汉字，随机确定答案的位置，构建答案顺序
        mExam3OptionOrder = new int[mTargetCharCount][];
        // Round three's options are built with the same placement and rejection rules against
        // mQuestionOrder3.
        for(int i=0;i<mTargetCharCount;i++)
        {
            mExam3OptionOrder[i] = new int[mExam3OptionCount];
            for(int x=0;x<mExam3OptionCount;x++)
                mExam3OptionOrder[i][x] = -1;//设置选项为-1

            //先随机确定正确答案的位置
            int rx = (int)(Math.round(Math.random()*547896)%mExam3OptionCount);

            //record
            mExam3OptionOrder[i][rx] = mQuestionOrder3[i];
            System.out.print("问题:"+i+" 正确答案["+rx+"]=target:"+mQuestionOrder3[i]+":"+charInfo[mExam3OptionOrder[i][rx]-1].targetChinese+"……");

            //选取与答案拼音图不同的汉字作为选项
            for(int z=0;z<mExam3OptionCount;z++)
            {
                boolean isOK = false;

                while(isOK==false && mExam3OptionOrder[i][z]==-1)
                {
                    isOK = true;
                    int value = (int)(Math.round(Math.random()*152365)%mTargetCharCount);
                    value++;

                    //排除重复的选项

                    for(int y=0;y<mExam3OptionCount;y++)
                    {
                        if(y!=z && (mExam3OptionOrder[i][y] == value || charInfo[value-1].targetPYPicFn.equals(charInfo[mQuestionOrder3[i]-1].targetPYPicFn)))
                        {
                            isOK = false;
                            break;
                        }
                    }

                    if(isOK)
                    {
                        mExam3OptionOrder[i][z] = value;
                    }

                }
                System.out.print(z+":("+charInfo[mExam3OptionOrder[i][z]-1].targetChinese+"),");
            }

            System.out.println("");
        }

        //-------------------------------------------------------------

        return true;
    }

    //根据选项个数，设置选项位置
    void getOptionCoord(int optionCount)
    {
        // Splits a 1000-unit width into equal columns and centres a 124-wide box in each at y 640,
        // all in integer arithmetic: 4 options give column 250 and x = 12 + 63 + 250i, i.e. 75,
        // 325, 575, 825; 3 options give 116, 449, 782.
        mChineseOptionCoord = new Point[optionCount];
        for(int i=0;i<optionCount;i++)
        {
            int baseWidth = 1000;
            int averageWidth = Math.round(baseWidth/optionCount);
            int cx = 12 + Math.round((averageWidth-124)/2) + averageWidth*i;
            mChineseOptionCoord[i] = new Point(cx,640);
        }
    }

    /**
     * The parameter shadows the field of the same name. Only one title exists at a time because an
     * existing EXAM_TITLE view makes the call return.
     */
    void setTitleItem(int mStep)
    {
        View v = findViewWithTag("EXAM_TITLE");
        if(v!=null)return;

        System.out.println("显示标题");
        // Image names follow the round; in round two degree 0 shows "game1", and degree 1 or any
        // other degree shows "game2".
        String image = "game"+mStep;
        if(mStep==2)
        {
            if(mExam2Degree==0)
                image = "game1";
            else if(mExam2Degree==1)
                image = "game2";
        }

        XHZ.addImageView(context,"EXAM_TITLE", image, CExamLayout.this, 512, 50, true);
    }
    /**
     * Both parameters shadow the fields of the same name. Plays the question's sound, marks it as
     * new, then builds a frame tagged EXAM_ZP_FRAME at the round's stored position and one
     * clickable option box per slot tagged "OPT_TARGET_"+character number.
     */
    void setQuestionItem(int mStep,int mStep3)
    {
        int index = mStep3;
        // Starts from round one's order and is replaced by the matching round's order, giving the
        // 1-based character number asked in this question.
        int characterIndex = mQuestionOrder1[index-1];//默认取第一个
        if(mStep==1)characterIndex = mQuestionOrder1[index-1];
        else if(mStep==2)characterIndex = mQuestionOrder2[index-1];
        else if(mStep==3)characterIndex = mQuestionOrder3[index-1];

        if(mStep==1)
        {
            //朗诵拼音
            if(mPrepack == 1)
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].targetSoundFn));
            }
            else
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(
                        context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR+"andw" + mWeekNo + "/" + charInfo[characterIndex-1].targetSoundFn + ".mp3");
            }
        }
        else if(mStep==2)
        {
            //朗诵拼音
            if(mPrepack == 1)
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].targetSoundFn));
            }
            else
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(
                        context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR+"andw" + mWeekNo + "/" + charInfo[characterIndex-1].targetSoundFn + ".mp3");
            }
        }
        else if(mStep==3)
        {
            //朗诵词语
            if (mPrepack == 1)
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].phraseSoundFn));
            } else
            {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/" + charInfo[characterIndex-1].phraseSoundFn + ".mp3");
            }
        }
        // Set after the sound starts; the first pick on this question clears it, so only an
        // immediate correct pick scores.
        mIsNewQuestion = true;

        // Round one: the frame shows the pinyin picture and the options show characters.
        if(mStep==1)
        {
            //设置初始坐标外框
            int cx = coodExam1[index-1].x;
            int cy = coodExam1[index-1].y;

            RelativeLayout layout1 = new RelativeLayout(context);
            layout1.setTag("EXAM_ZP_FRAME");
            // Frame size is a 192 by 121 design size scaled per axis by the device factors, the
            // same scaling applied to its position.
            layout1.setLayoutParams(new RelativeLayout.LayoutParams((int)(192*XHZ.DEV_SCALE_W), (int)(121 * XHZ.DEV_SCALE_H)));
            layout1.setX(cx * XHZ.DEV_SCALE_W);
            layout1.setY(cy * XHZ.DEV_SCALE_H);

            addView(layout1);
            XHZ.addImageView(context,"FRAME_PIC", R.raw.pao1_1, layout1, 0, 0, false);

            //加载 汉字拼音图
            int targetIndex = mQuestionOrder1[index-1]-1;
            if(mPrepack == 1)
            {
                XHZ.addImageView(context, null, charInfo[targetIndex].targetPYPicFn, layout1, 65, 53.5f, true);
            }
            else
            {
                XHZ.addImageView(context, "andw"+ mWeekNo + "/" + charInfo[targetIndex].targetPYPicFn + ".png", layout1, 65, 53.5f, true);
            }

            //每个框里加入动画效果
            XHZ.doAnimr(context, layout1, 220, XHZ.ANIM_FADE_IN);

            //设置选项框
            getOptionCoord(mExam1OptionCount);
            // Each option's tag carries the character number, which onBtnClick parses to check the
            // answer and setOptPromptAction uses to find the correct box.
            for(int x=0;x<(mExam1OptionCount);x++)
            {
                int characterIdNumber = mExam1OptionOrder[index-1][x];

                String xTag = "OPT_TARGET_"+characterIdNumber;

                cx = mChineseOptionCoord[x].x;
                cy = mChineseOptionCoord[x].y;

                RelativeLayout layout = new RelativeLayout(context);
                layout.setTag(xTag);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                layout.setX(cx * XHZ.DEV_SCALE_W);
                layout.setY(cy * XHZ.DEV_SCALE_H);
                layout.setClipChildren(false);
                layout.setGravity(Gravity.CENTER);

                addView(layout);
                layout.setOnClickListener(new onBtnClick());

                XHZ.addImageView(context, null, R.raw.zp2_1, layout, 0, 0, false);

                //显示当前选项汉字
                XHZ.addTextViewByCenter(context, null, charInfo[characterIdNumber-1].targetChinese, true, layout, 0, 0, 124, 112, 80, Color.WHITE);

                //每个框里加入动画效果
                XHZ.doAnimr(context, layout, 220, XHZ.ANIM_FADE_IN);
            }
        }
        else if(mStep==2)
        {
            //设置初始坐标外框
            int cx = coodExam2[index-1].x;
            int cy = coodExam2[index-1].y;

            RelativeLayout layout1 = new RelativeLayout(context);
            layout1.setTag("EXAM_ZP_FRAME");
            layout1.setLayoutParams(new RelativeLayout.LayoutParams((int)(192*XHZ.DEV_SCALE_W), (int)(121 * XHZ.DEV_SCALE_H)));
            layout1.setX(cx * XHZ.DEV_SCALE_W);
            layout1.setY(cy * XHZ.DEV_SCALE_H);

            addView(layout1);

            XHZ.addImageView(context,"FRAME_PIC", R.raw.pao1_1, layout1, 0, 0, false);

            //加载 汉字拼音图
            int targetIndex = mQuestionOrder2[index-1]-1;

            //设置选项框
            getOptionCoord(mExam2OptionCount);

            //如果是0级别
            if(mExam2Degree==0)
            {
                // Degree 0: pinyin picture in the frame and character text options laid out as in
                // round one.
                if (mPrepack == 1)
                {
                    XHZ.addImageView(context, null, charInfo[targetIndex].targetPYPicFn, layout1, 65, 53.5f, true);
                }
                else
                {
                    XHZ.addImageView(context, "andw" + mWeekNo + "/" + charInfo[targetIndex].targetPYPicFn + ".png", layout1, 65, 53.5f, true);
                }

                for(int x=0;x<(mExam2OptionCount);x++)
                {
                    int characterIdNumber = mExam2OptionOrder[index-1][x];

                    String xTag = "OPT_TARGET_"+characterIdNumber;

                    cx = mChineseOptionCoord[x].x;
                    cy = mChineseOptionCoord[x].y;

                    RelativeLayout layout = new RelativeLayout(context);
                    layout.setTag(xTag);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    layout.setX(cx * XHZ.DEV_SCALE_W);
                    layout.setY(cy * XHZ.DEV_SCALE_H);
                    layout.setClipChildren(false);
                    layout.setGravity(Gravity.CENTER);

                    addView(layout);
                    layout.setOnClickListener(new onBtnClick());

                    XHZ.addImageView(context, null, R.raw.zp2_1, layout, 0, 0, false);

                    //显示当前选项汉字
                    XHZ.addTextViewByCenter(context, null, charInfo[characterIdNumber-1].targetChinese, true, layout, 0, 0, 124, 112, 80, Color.WHITE);

                    //每个框里加入动画效果
                    XHZ.doAnimr(context, layout, 220, XHZ.ANIM_FADE_IN);
                }
            }
            else if(mExam2Degree==1)
            {
                //如果是1级别
                XHZ.addTextViewByCenter(context, null, charInfo[targetIndex].targetChinese, true, layout1, 0, 0, 130, 121, 60, Color.WHITE);

                // Degree 1: character text in the frame and pinyin-picture options, each in a
                // fixed 192 by 112 scaled box rather than a wrap-content one.
                for(int x=0;x<(mExam2OptionCount);x++)
                {
                    int characterIdNumber = mExam2OptionOrder[index-1][x];

                    String xTag = "OPT_TARGET_"+characterIdNumber;

                    cx = mChineseOptionCoord[x].x;
                    cy = mChineseOptionCoord[x].y;

                    RelativeLayout layout = new RelativeLayout(context);
                    layout.setTag(xTag);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams((int)(192*XHZ.DEV_SCALE_W), (int)(112*XHZ.DEV_SCALE_H)));
                    layout.setX(cx * XHZ.DEV_SCALE_W);
                    layout.setY(cy * XHZ.DEV_SCALE_H);
                    layout.setClipChildren(false);
                    layout.setGravity(Gravity.CENTER);

                    addView(layout);
                    layout.setOnClickListener(new onBtnClick());

                    XHZ.addImageView(context, null, R.raw.zp2_1, layout, 34, 0, false);

                    if (mPrepack == 1)
                    {
                        XHZ.addImageView(context, null, charInfo[characterIdNumber-1].targetPYPicFn, layout, 96, 56, true);
                    } else
                    {
                        XHZ.addImageView(context, "andw" + mWeekNo + "/" + charInfo[characterIdNumber-1].targetPYPicFn + ".png", layout, 96, 56, true);
                    }

                    //每个框里加入动画效果
                    XHZ.doAnimr(context, layout, 220, XHZ.ANIM_FADE_IN);
                }
            }

            //每个框里加入动画效果
            XHZ.doAnimr(context, layout1, 220, XHZ.ANIM_FADE_IN);
        }
        else if(mStep==3)
        {
            //设置初始坐标外框
            int cx = coodExam3[index-1].x;
            int cy = coodExam3[index-1].y;

            RelativeLayout layout1 = new RelativeLayout(context);
            layout1.setTag("EXAM_ZP_FRAME");
            layout1.setLayoutParams(new RelativeLayout.LayoutParams((int)(156 * XHZ.DEV_SCALE_W), (int)(122 * XHZ.DEV_SCALE_H)));

            layout1.setX(cx * XHZ.DEV_SCALE_W);
            layout1.setY(cy * XHZ.DEV_SCALE_H);

            addView(layout1);
            XHZ.addImageView(context, "FRAME_PIC", R.raw.paod2_7, layout1, 0, 0, false);

            //设置词语
            int targetIndex = mQuestionOrder3[index-1]-1;//调整后，从0开始

            if(charInfo[targetIndex].isTargetChineseOnTheRight)
            {
                // With the flag true the blank grid sits at x 65 and the phrase at x 13; with it
                // false the grid sits at x 17 and the phrase at x 91. The hidden red answer always
                // sits on the grid.
                XHZ.addImageView(context, "TAG_MI_GE", R.raw.frame_group, layout1, 65, 16, false);

                XHZ.addTextViewByCenter(context, null, charInfo[targetIndex].phraseChinese, true, layout1, 13, 31, 54, 54, 48, 0);
                //答案用红色，先隐藏
                XHZ.addTextViewByCenter(context, "TAG_MI_ANSWER", charInfo[targetIndex].targetChinese, true, layout1, 65, 16, 73, 74, 48, Color.RED).setVisibility(INVISIBLE);
            }
            else
            {
                XHZ.addImageView(context, "TAG_MI_GE", R.raw.frame_group, layout1, 17, 18, false);

                XHZ.addTextViewByCenter(context, null, charInfo[targetIndex].phraseChinese, true, layout1, 91, 29, 54, 54, 48, 0);

                //答案用红色，先隐藏
                XHZ.addTextViewByCenter(context, "TAG_MI_ANSWER", charInfo[targetIndex].targetChinese, true, layout1, 17, 18, 73, 74, 48, Color.RED).setVisibility(INVISIBLE);
            }

            //每个框里加入动画效果
            XHZ.doAnimr(context, layout1, 220, XHZ.ANIM_FADE_IN);

            //设置选项框
            getOptionCoord(mExam3OptionCount);
            // Round three's options show characters laid out as in round one; clicks on them lead
            // to showGame3AnswerWithAnimation when correct.
            for(int x=0;x<(mExam3OptionCount);x++)
            {
                int characterIdNumber = mExam3OptionOrder[index-1][x];
                String xTag = "OPT_TARGET_"+characterIdNumber;

                cx = mChineseOptionCoord[x].x;
                cy = mChineseOptionCoord[x].y;

                RelativeLayout layout = new RelativeLayout(context);
                layout.setTag(xTag);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                layout.setX(cx * XHZ.DEV_SCALE_W);
                layout.setY(cy * XHZ.DEV_SCALE_H);
                layout.setClipChildren(false);
                layout.setGravity(Gravity.CENTER);

                addView(layout);
                layout.setOnClickListener(new onBtnClick());

                XHZ.addImageView(context, null, R.raw.zp2_1, layout, 0, 0, false);

                //显示当前选项汉字
                XHZ.addTextViewByCenter(context, null, charInfo[characterIdNumber-1].targetChinese, true, layout, 0, 0, 124, 112, 80, Color.WHITE);

                //每个框里加入动画效果
                XHZ.doAnimr(context, layout, 220, XHZ.ANIM_FADE_IN);
            }
        }
    }

    //选择题，选项答案提示动画
    void setOptPromptAction(int mStep,int mStep3)
    {
        // A saved KEY_ANDSWER_PROMPT of 1 turns off the shake that points at the correct option
        // after a wrong pick.
        if(XHZ.getIntValueByKey(context, GlobalData.KEY_ANDSWER_PROMPT) == 1) return;

        int index = mStep3;
        if(mStep==1)
        {
            int characterIndex = mQuestionOrder1[index-1];
            // Finds the correct option by its tag; if the box is already gone, nothing shakes.
            RelativeLayout optionLayout = (RelativeLayout) findViewWithTag("OPT_TARGET_"+characterIndex);
            if(optionLayout!=null)
            {
                actionRotation(optionLayout);
            }
        }
        else if(mStep==2)
        {
            int characterIndex = mQuestionOrder2[index-1];
            RelativeLayout optionLayout = (RelativeLayout) findViewWithTag("OPT_TARGET_"+characterIndex);
            if(optionLayout!=null)
            {
                actionRotation(optionLayout);
            }
        }
        else if(mStep==3)
        {
            int characterIndex = mQuestionOrder3[index-1];
            RelativeLayout optionLayout = (RelativeLayout) findViewWithTag("OPT_TARGET_"+characterIndex);
            if(optionLayout!=null)
            {
                actionRotation(optionLayout);
            }
        }

    }

    //char Frame Prompt action
    void setQuePromptActionAndPlaySound(int mStep,int mStep3)
    {
        // Shakes every child of the current question frame, then replays the same sound
        // setQuestionItem played for this question.
        RelativeLayout  cFrame = (RelativeLayout  )findViewWithTag("EXAM_ZP_FRAME");
        if(null != cFrame)
        {
            int childCount = cFrame.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                View child = cFrame.getChildAt(i);

                if(child==null) continue;

                actionRotation(child);
            }
        }
        int index = mStep3;
        int characterIndex = -1;
        if(mStep==1)
        {
            characterIndex = mQuestionOrder1[index-1];
        }
        else if(mStep==2)
        {
            characterIndex = mQuestionOrder2[index-1];
        }
        else if(mStep==3)
        {
            characterIndex = mQuestionOrder3[index - 1];
        }

        // characterIndex stays -1 only when mStep is outside 1..3, and then no sound is played.
        if(characterIndex!=-1) {

            if (mStep == 1)
            {
                //朗诵拼音
                if (mPrepack == 1)
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].targetSoundFn));
                }
                else
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(
                            context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/" + charInfo[characterIndex-1].targetSoundFn + ".mp3");
                }
            }
            else if (mStep == 2)
            {
                //朗诵拼音
                if (mPrepack == 1)
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].targetSoundFn));
                }
                else
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(
                            context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/" + charInfo[characterIndex-1].targetSoundFn + ".mp3");
                }
            }
            else if (mStep == 3)
            {
                //朗诵词语
                if (mPrepack == 1)
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context, charInfo[characterIndex-1].phraseSoundFn));
                }
                else
                {
                    mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(
                            context, mSoundPlayer, XHZ.DEVICE_SAVE_DIR + "andw" + mWeekNo + "/" + charInfo[characterIndex-1].phraseSoundFn + ".mp3");
                }
            }
        }
    }

    /**
     * Runs four rotations in a row, each set to 100 ms by the set's duration: to 15°, -15°, 15°,
     * then back to 0, a 400 ms wiggle.
     */
    public void actionRotation(View view){
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view,"rotation",15);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view,"rotation",-15);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(view,"rotation",15);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(view,"rotation",0);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(oa1,oa2,oa3,oa4);
        set.setDuration(100);
        set.start();
    }

    /**
     * Fades out the frame and each option of the given question over 220 ms; views are removed by
     * tag only when their fade ends, so they stay findable during those 220 ms.
     */
    void removeQuestionItems(int mStep,int mStep3)
    {
        int index = mStep3;

        View frame = findViewWithTag("EXAM_ZP_FRAME");
        if(null!=frame)
        {
            XHZ.doAnimr(context, frame, 220, XHZ.ANIM_FADE_OUT).addListener(new ImageFadeoutThenRemove("EXAM_ZP_FRAME"));
        }

        if(mStep==1)
        {
            for(int x=0;x<(mExam1OptionCount);x++)
            {
                // Option tags are rebuilt from the same option order that created them, so each
                // box of this question is found.
                int characterIdNumber = mExam1OptionOrder[index-1][x];

                String xTag = "OPT_TARGET_"+characterIdNumber;
                View optionView = findViewWithTag(xTag);
                if(null!=optionView)
                {
                    XHZ.doAnimr(context, optionView, 220, XHZ.ANIM_FADE_OUT).addListener(new ImageFadeoutThenRemove(xTag));
                }
            }
        }
        else if(mStep==2)
        {
            for(int x=0;x<(mExam2OptionCount);x++)
            {
                int characterIdNumber = mExam2OptionOrder[index-1][x];

                String xTag = "OPT_TARGET_"+characterIdNumber;
                View optionView = findViewWithTag(xTag);
                if(null!=optionView)
                {
                    XHZ.doAnimr(context, optionView, 220, XHZ.ANIM_FADE_OUT).addListener(new ImageFadeoutThenRemove(xTag));
                }
            }
        }
        else if(mStep==3)
        {
            for(int x=0;x<(mExam3OptionCount);x++)
            {
                int characterIdNumber = mExam3OptionOrder[index-1][x];
                String xTag = "OPT_TARGET_"+characterIdNumber;
                View optionView = findViewWithTag(xTag);
                if(null!=optionView)
                {
                    XHZ.doAnimr(context, optionView, 220, XHZ.ANIM_FADE_OUT).addListener(new ImageFadeoutThenRemove(xTag));
                }
            }
        }
    }

    /**
     * Blocks taps, reveals the red answer on the grid and pulses it; only after the pulse ends are
     * the question views removed and the righting clip started.
     */
    void showGame3AnswerWithAnimation()
    {
        isCanClick = false;
        View frame = findViewWithTag("EXAM_ZP_FRAME");

        // The answer view is looked up inside the frame, where setQuestionItem placed it with the
        // TAG_MI_ANSWER tag in round three.
        View tv_mi_answer = frame.findViewWithTag("TAG_MI_ANSWER");

        tv_mi_answer.setVisibility(VISIBLE);

        AnimatorSet animatorSetsuofang = new AnimatorSet();//组合动画
        AnimatorSet animatorFangda = new AnimatorSet();
        AnimatorSet animatorSuoxiao = new AnimatorSet();
        AnimatorSet animatorStay = new AnimatorSet();
        // Scales up to double size over 100 ms, back to normal over 100 ms, then animates from 1.0
        // to 1.0 for 800 ms, which only holds the answer on screen; about 1 s in total.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleX", 2.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleY", 2.0f);
        animatorFangda.playTogether(animator1, animator2);
        animatorFangda.setDuration(100);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleX", 1.0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleY", 1.0f);
        animatorSuoxiao.playTogether(animator3, animator4);
        animatorSuoxiao.setDuration(100);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleX", 1.0f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(tv_mi_answer, "scaleY", 1.0f);
        animatorStay.playTogether(animator5, animator6);
        animatorStay.setDuration(800);

        animatorSetsuofang.playSequentially(animatorFangda,animatorSuoxiao,animatorStay);
        animatorSetsuofang.start();

        // Attaching the listener right after start() still catches the end, which only arrives
        // once the 1 s sequence finishes.
        animatorSetsuofang.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isCanClick = true;
                removeQuestionItems(mStep, mStep3);

                System.out.println("第" + mStep3 + "题回答正确");

                // Phase 3 plus a seek to this question's righting clip hands control back to the
                // poller, which waits for that clip's end.
                if (mStep3 <= mTargetCharCount) {
                    mStep2 = 3;
                    mVideoView.seekTo(mExamRightingMs[mStep - 1][mStep3 - 1].beginMs);
                    mVideoView.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Posts one tick after the current delay; the chain continues only because each tick calls
     * this again at its end.
     */
    void checkVideoTimePoint()
    {
        mHandler.postDelayed(mRunnable, mRunnableDelayMs);
    }

    /**
     * Removes every pending callback and message on the shared handler, not only this layout's,
     * then stops and releases both players so none plays after the layout leaves.
     */
    @Override
    public void exitLayout()
    {
        mHandler.removeCallbacksAndMessages(null);
        mRunnable = null;
        if(mSoundPlayer!=null) {
            mSoundPlayer.stop(true);
            mSoundPlayer.release();
            mSoundPlayer = null;
        }

        if(mExam2Player!=null) {
            mExam2Player.stop(true);
            mExam2Player.release();
            mExam2Player = null;
        }
    }

    /**
     * Handles the TAG_TEST button and the option boxes; a tap only counts while isCanClick is
     * true, and option taps only while mStep2 is 2.
     */
    class onBtnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(!isCanClick)
                return;

            // Test path: during an intro it jumps to 1500 ms before the intro's end; while
            // awaiting an answer it skips the question like a correct pick but without scoring. It
            // does nothing while the parent's banner shows.
            if (v.getTag() == "TAG_TEST")
            {
                //用来调试
                if(((CourseLayout)CExamLayout.this.getParent()).getIsBannerShow())return;

                if (mStep == 1 || mStep == 2 || mStep == 3)
                {
                    if (mStep2 == 1)
                    {
                        mVideoView.seekTo(mExamMs[mStep - 1].endMs - 1500);
                    }
                    else if (mStep2 == 2)
                    {
                        //update UI
                        mRunnableDelayMs = NORMAL_TIME_MS; //恢复正常检测间隔
                        removeQuestionItems(mStep, mStep3);

                        System.out.println("第" + mStep3 + "题回答正确");

                        if (mStep3 <= mTargetCharCount)
                        {
                            mStep2 = 3;
                            mVideoView.seekTo(mExamRightingMs[mStep - 1][mStep3 - 1].beginMs);
                            mVideoView.start();
                        }
                    }
                }

            } else if (v.getTag().toString().contains("OPT_TARGET_"))
            {
                //游戏选项
                if (mStep == 1 || mStep == 2 || mStep == 3)
                {
                    if (mStep2 == 2)
                    {
                        // The tag prefix "OPT_TARGET_" is 11 characters, so "OPT_TARGET_7" yields
                        // 7, the 1-based character number of the tapped option.
                        int value = Integer.valueOf(v.getTag().toString().substring(11));
                        //是否对应了正确的答案选项
                        int targetNo = charInfo[value-1].targetNo;

                        System.out.println("touch tag:" + value);

                        if (mStep == 1)
                        {
                            //如果选择正确
                            if (mQuestionOrder1[mStep3 - 1] == value)
                            {
                                // A correct pick restores the 200 ms poll in case prompting had
                                // stretched it to 3 or 5 seconds.
                                mRunnableDelayMs = NORMAL_TIME_MS;
                                ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.ok);

                                System.out.println("game 1" + " word no:" + charInfo[value-1].targetNo + ",word:" + charInfo[value-1].targetChinese);

                                if (mIsNewQuestion) {
                                    mIsNewQuestion = false;
                                    //一次性增加通过数量
                                    mPassOnFirstCount++;

                                    // The star key is only written when it is still 0, so a stored
                                    // star is kept.
                                    if (XHZ.getIntValueByKey(context, "KEY_STAR_G1_GOT_" + targetNo) == 0)
                                        XHZ.setIntValueByKey(context, "KEY_STAR_G1_GOT_" + targetNo, 1);
                                }
                                //禁止再点
                                v.setClickable(false);

                                //update UI
                                removeQuestionItems(mStep, mStep3);

                                System.out.println("第" + mStep3 + "题回答正确");

                                // Phase 3 and the seek to this question's righting clip let the
                                // poller move on when the clip ends.
                                if (mStep3 <= mTargetCharCount)
                                {
                                    mStep2 = 3;
                                    mVideoView.seekTo(mExamRightingMs[mStep - 1][mStep3 - 1].beginMs);
                                    mVideoView.start();
                                }
                            }
                            //如果选择错误
                            else
                            {
                                // A wrong pick plays the chosen wrong sound; when it ends the
                                // player is released and the correct box is shaken unless
                                // prompting is turned off.
                                if (mIsNewQuestion)
                                    mIsNewQuestion = false;//只要选择了，就不是新题了

                                ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(
                                        context, "wrong"+mErrorSoundNo), new MediaPlayer.OnCompletionListener()
                                {
                                    @Override
                                    public void onCompletion(MediaPlayer mp)
                                    {
                                        mp.release();
                                        setOptPromptAction(mStep, mStep3);
                                    }
                                });
                            }

                            System.out.println("第一次便答对的数量" + mPassOnFirstCount);
                        }
                        else if (mStep == 2)
                        {
                            //如果选择正确
                            if (mQuestionOrder2[mStep3 - 1] == value)
                            {
                                mRunnableDelayMs = NORMAL_TIME_MS;
                                ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.ok);

                                System.out.println("game 2" + " word no:" + charInfo[value-1].targetNo + ",word:" + charInfo[value-1].targetChinese);

                                if (mIsNewQuestion)
                                {
                                    mIsNewQuestion = false;
                                    //一次性增加通过数量
                                    mPassOnFirstCount++;

                                    if (XHZ.getIntValueByKey(context, "KEY_STAR_G2_GOT_" + targetNo) == 0)
                                        XHZ.setIntValueByKey(context, "KEY_STAR_G2_GOT_" + targetNo, 1);
                                }
                                //禁止再点
                                v.setClickable(false);

                                //update UI
                                removeQuestionItems(mStep, mStep3);

                                System.out.println("第" + mStep3 + "题回答正确");

                                if (mStep3 <= mTargetCharCount) {
                                    mStep2 = 3;
                                    mVideoView.seekTo(mExamRightingMs[mStep - 1][mStep3 - 1].beginMs);
                                    mVideoView.start();
                                }
                            }
                            //如果选择错误
                            else
                            {
                                if (mIsNewQuestion)
                                    mIsNewQuestion = false;//只要选择了，就不是新题了

                                ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(
                                        context, "wrong"+mErrorSoundNo), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                        setOptPromptAction(mStep, mStep3);
                                    }
                                });
                            }

                            System.out.println("第一次便答对的数量" + mPassOnFirstCount);
                        }
                        else if (mStep == 3)
                        {
                            //如果选择正确
                            if (mQuestionOrder3[mStep3 - 1] == value)
                            {
                                mRunnableDelayMs = NORMAL_TIME_MS;
                                ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.ok);

                                System.out.println("game 3" + " word no:" + charInfo[value-1].targetNo + ",word:" + charInfo[value-1].targetChinese);

                                if (mIsNewQuestion)
                                {
                                    mIsNewQuestion = false;
                                    //一次性增加通过数量
                                    mPassOnFirstCount++;

                                    if (XHZ.getIntValueByKey(context, "KEY_STAR_G3_GOT_" + targetNo) == 0)
                                        XHZ.setIntValueByKey(context, "KEY_STAR_G3_GOT_" + targetNo, 1);
                                }
                                //禁止再点
                                v.setClickable(false);

                                //update UI
                                showGame3AnswerWithAnimation();
                            }
                            //如果选择错误
                            else {
                                if (mIsNewQuestion)
                                    mIsNewQuestion = false;//只要选择了，就不是新题了

                                ReplayMediaPlayer.playUniqueEffectFromID(context, XHZ.getRawResourceIdByName(
                                        context, "wrong"+mErrorSoundNo), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                        setOptPromptAction(mStep, mStep3);
                                    }
                                });
                            }

                            System.out.println("第一次便答对的数量" + mPassOnFirstCount);
                        }
                    }
                }
            }
        }
    }

    //渐出动画结束后按tag移除
    class ImageFadeoutThenRemove implements Animator.AnimatorListener
    {
        /**
         * Tag of the view to remove once its fade-out ends; a listener is created per faded view.
         */
        String tag;
        public ImageFadeoutThenRemove(String tag)
        {
            this.tag = tag;
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // Removal by tag happens only on animation end, so a cancelled fade leaves the view in
            // place.
            XHZ.removeViewByTag(CExamLayout.this, this.tag);
        }
        @Override
        public void onAnimationCancel(Animator animation) {

        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * One character's entry from the "@" section: number, character, pinyin picture, sound,
     * animation file, phrase, grid side and phrase sound.
     */
    class CharInfo
    {
        int targetNo;		//记录当前汉字编号
        String targetChinese;
        String targetPYPicFn;
        String targetSoundFn;
        String targetGifFn;

        String phraseChinese; //词语题专用
        boolean isTargetChineseOnTheRight = false; //词语题专用
        String phraseSoundFn; //词语题专用

        public CharInfo()
        {
        }
        public CharInfo(int no,String ch,String pic,String sound,String gif,String phraseChinese,boolean isTargetChineseOnTheRight,String phraseSoundFn)
        {
            this.targetNo = no;
            this.targetChinese = ch;
            this.targetPYPicFn = pic;
            this.targetSoundFn = sound;
            this.targetGifFn = gif;
            this.phraseChinese = phraseChinese;
            this.isTargetChineseOnTheRight = isTargetChineseOnTheRight;
            this.phraseSoundFn = phraseSoundFn;
        }
    }

    /**
     * Stores unscaled design coordinates; float inputs are truncated toward zero, so 300.7 becomes
     * 300.
     */
    class Point
    {
        int x;
        int y;

        public Point(float x0,float y0)
        {
            x = (int)x0;
            y = (int)y0;
        }
    }

    /**
     * Converts seconds from the config text into whole milliseconds by truncation: 12.5 and 15
     * become 12500 and 15000.
     */
    class TimePoint
    {
        int beginMs;
        int endMs;

        public TimePoint(float begin,float end)
        {
            beginMs = (int)(begin * 1000.0f);
            endMs = (int)(end * 1000.0f);
        }
    }
}
