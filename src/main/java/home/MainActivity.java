/*
 * Hosts one BaseLayout at a time as its content view, choosing at launch from intent extras
 * between a HomeLayout and the BeginLayout start screen. mCurrView tracks the shown layout, and
 * pause, resume and back presses are forwarded to it, so it must be set before those callbacks
 * run. The replace methods start another activity with extras and finish this one. When isExit is
 * set, destroying the activity also kills the process.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.BaseLayout;
import com.FullScreenVideo;

import download.StorageUtil;

import parent.PareCourseActivity;
import parent.PareHomeActivity;

import paster.Paster;

import usercenter.CzAppSafetyRecord;

import wordlist.WordListActivity;

public class MainActivity extends Activity {
    public static final int GO_TYPE_HOME = 1;
    public boolean isExit = false;

    FullScreenVideo mVideoView;
    BaseLayout mCurrView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StorageUtil.init(this);

        Intent intent = getIntent();
        // GO_TYPE defaults to 0, so a plain launch shows BeginLayout; course number and day
        // default to 1.
        int goType = intent.getIntExtra("GO_TYPE", 0);
        int goCNO = intent.getIntExtra("GO_CNO", 1);
        int goDay = intent.getIntExtra("GO_CDAY", 1);
        if (goType == GO_TYPE_HOME) {
            HomeLayout homeLayout = new HomeLayout(MainActivity.this, 1, goCNO, goDay);
            runLayout(homeLayout);
        } else {
            BeginLayout beginLayout = new BeginLayout(MainActivity.this);
            runLayout(beginLayout);
        }

        // 发送开机日志
        new CzAppSafetyRecord().sendOpenAppLog(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Sets mCurrView, which onPause, onResume and onBackPressed dereference without a null check.
     */
    public void runLayout(BaseLayout homeLayout) {
        setContentView(homeLayout);
        mCurrView = homeLayout;
    }

    /**
     * The new layout becomes the content view first, then the outgoing layout's children are
     * removed before mCurrView is switched.
     */
    public void replaceLayout(BaseLayout baseLayout) {
        setContentView(baseLayout);
        mCurrView.removeAllViews();
        mCurrView = baseLayout;
    }

    /**
     * Each replace method starts its target and then finishes this activity so it does not stay on
     * the back stack; the extra keys must match what the target reads.
     */
    public void replaceWordListActivity(int startCNO) {
        Intent intent = new Intent(this, WordListActivity.class);
        intent.putExtra("WeekNo", startCNO);
        startActivity(intent);
        finish();
    }

    public void replaceParentActivity() {
        Intent intent = new Intent(this, PareHomeActivity.class);
        startActivity(intent);
        finish();
    }

    // 进入家长课程
    public void replaceParentCourseActivity(int goCourseNo) {
        Intent intent = new Intent(this, PareCourseActivity.class);
        intent.putExtra("goCourseNo", goCourseNo);
        startActivity(intent);
        finish();
    }

    public void replacePasterActivity(int weekNo, int newPasterNo) {
        Intent intent = new Intent(this, Paster.class);
        intent.putExtra("WeekNo", weekNo);
        intent.putExtra("NewPasterNo", newPasterNo);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        mCurrView.pauseLayout();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mCurrView.resumeLayout();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCurrView != null) mCurrView.removeAllViews();
        //isExit 时销毁就结束应用
        if (isExit) {
            // Kills this process by pid and then calls System.exit(-1), catching and printing any
            // exception.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).run();
        }
    }

    /**
     * Back presses go to the current layout instead of the default Activity behaviour, which would
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        // 不执行父类方法
        mCurrView.backPressed();
    }
}
