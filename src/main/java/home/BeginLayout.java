/*
 * A start-up screen that plays a bundled raw video full screen with a privacy bar pinned at the
 * bottom. Tapping the bar pauses the video and opens a dimmed modal panel with agree, disagree and
 * document-reading controls. Agreeing stores a flag in SharedPreferences and resumes playback, and
 * a third disagree finishes the activity. When the video completes or fails, the host activity
 * swaps in a HomeLayout and this layout stops playback. Child views are built on the first
 * resumeLayout call, not in the constructor, which only sizes the layout.
 */
package home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.xhzjcmi.R;

import com.BaseLayout;
import com.FullScreenVideo;
import com.FullScreenVideoAdapter;
import com.XHZ;

import privacy.PrivacyCenter;

public class BeginLayout extends BaseLayout {
    /**
     * Stays true until the first resume builds the children, so setItems runs once even though
     * resumeLayout runs on every activity resume.
     */
    boolean mIsOnCreate = true;
    /**
     * Counts disagree taps for the life of this layout and is not reset when the panel is
     * reopened, so the third tap overall finishes the activity.
     */
    int disagree_count = 0;

    FullScreenVideo mVideoView;
    MainActivity mainActivity;

    public BeginLayout(MainActivity context) {
        super(context);
        XHZ.setCommonParams(context);
        mIsOnCreate = true;
        mainActivity = context;

        // Sizes the layout to a 1024x768 design grid scaled by XHZ's separate width and height
        // factors.
        RelativeLayout.LayoutParams mainLayout_param = new RelativeLayout.LayoutParams((int) (XHZ.DEV_SCALE_W * 1024), (int) (XHZ.DEV_SCALE_H * 768));
        setLayoutParams(mainLayout_param);
    }

    void setItems() {
        // Builds an android.resource URI from the package name and the raw resource id so the
        // video view can open the clip packaged in the app.
        Uri uri = Uri.parse("android.resource://" + mainActivity.getPackageName() + "/" + R.raw.begin_video);
        FullScreenVideoAdapter adapter = new FullScreenVideoAdapter();
        // The adapter's result is null-checked before use here and in every lifecycle method;
        // completion and error are handled by the inner listener classes below.
        mVideoView = adapter.createVideoView(mainActivity, uri, 0,
                false, new VideoPlayComplete(), new VideoPlayError());
        if (mVideoView != null)
            addView(mVideoView);

        // Added after the video view so the bar is drawn above it.
        addStartPrivacy();
    }

    void addStartPrivacy() {
        int dev_width = (int) XHZ.DEV_WIDTH;

        // Inflated without a parent, so the layout params given to addView decide its size: full
        // device width, content height, aligned to the bottom.
        RelativeLayout privacy_root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_privacy, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dev_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(privacy_root, lp);

        // findViewById searches this layout's whole tree, which works because the bar was added
        // just above; both links run the same handler.
        findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses so the clip does not keep playing under the panel; the agree handler
                // restarts it.
                if (mVideoView != null && mVideoView.isPlaying())
                    mVideoView.pause();

                addPrivacy();
            }
        });
        findViewById(R.id.show_privacy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null && mVideoView.isPlaying())
                    mVideoView.pause();

                addPrivacy();
            }
        });
    }

    void addPrivacy() {
        int dev_width = (int) XHZ.DEV_WIDTH;
        int dev_height = (int) XHZ.DEV_HEIGHT;

        // Full-screen black layer at half alpha; making it clickable lets it consume touches so
        // the bar and video beneath cannot be tapped.
        final RelativeLayout privacy_gray = new RelativeLayout(getContext());
        privacy_gray.setClickable(true);
        privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
        privacy_gray.setAlpha(0.5f);
        addView(privacy_gray, new RelativeLayout.LayoutParams(dev_width, dev_height));
        privacy_gray.bringToFront();

        final RelativeLayout privacy_root = new RelativeLayout(getContext());

        // The panel is 720 design units wide in landscape and 480 in portrait; with DEV_SCALE_W of
        // 1.5, landscape gives 1080 px.
        int width = dev_width > dev_height ? (int) (720f * XHZ.DEV_SCALE_W) : (int) (480f * XHZ.DEV_SCALE_W);
        int height = (int) (600f * XHZ.DEV_SCALE_H);
        privacy_root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Centres the panel: with dev_width 1920 and width 1080, x = (1920 - 1080) * 0.5 = 420.
        int x = (int) ((dev_width - width) * 0.5f);
        int y = (int) ((dev_height - 600f * XHZ.DEV_SCALE_H) * 0.5f);
        privacy_root.setX(x);
        privacy_root.setY(y);

        LinearLayout privacy_union = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy, null);
        privacy_root.addView(privacy_union);

        // Added after the gray layer and brought to front so the panel sits above the dimming.
        addView(privacy_root);
        privacy_root.bringToFront();

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(privacy_gray);
                removeView(privacy_root);

                // Stores 1 under key privacy_agree in the private preferences file of the same
                // name; commit writes synchronously before playback resumes.
                SharedPreferences sp = getContext().getSharedPreferences("privacy_agree", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("privacy_agree", 1);
                editor.commit();

                if (mVideoView != null && !mVideoView.isPlaying())
                    mVideoView.start();
            }
        });

        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First and second taps only show a toast; the third finishes the host activity.
                disagree_count++;

                if (disagree_count < 3) {
                    Toast.makeText(getContext(), "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();
                } else {
                    ((Activity) getContext()).finish();
                }
            }
        });

        findViewById(R.id.btn_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the scroll until pending layout work has run.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView scrollView = findViewById(R.id.scrollView);
                        scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
                    }
                });
            }
        });

        privacy_union.findViewById(R.id.yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset text is read on a worker thread, and the view updates are sent back
                // through runOnUiThread because views may only be changed on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        final String filePath = "yszc.txt";
                        PrivacyCenter privacyCenter = new PrivacyCenter(getContext());
                        final String txt = privacyCenter.initAssets(filePath);

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reveals the text area and the scroll-to-top button before
                                // filling in the text.
                                findViewById(R.id.xq_content).setVisibility(VISIBLE);
                                findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);

                                final TextView xq_contentView = findViewById(R.id.xq_content);
                                xq_contentView.setText(txt);

                                // The 300 ms delay gives the TextView time to lay out the new text
                                // so getTop is current; scrolling to top minus 50 leaves 50 px of
                                // context above the document.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), xq_contentView.getTop() - 50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });

        // Same flow as the handler above but loads yhxy.txt into the same text area, replacing
        // whatever was shown.
        privacy_union.findViewById(R.id.yhxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        final String filePath = "yhxy.txt";
                        PrivacyCenter privacyCenter = new PrivacyCenter(getContext());
                        final String txt = privacyCenter.initAssets(filePath);

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.xq_content).setVisibility(VISIBLE);
                                findViewById(R.id.btn_zhiding).setVisibility(VISIBLE);

                                final TextView xq_contentView = findViewById(R.id.xq_content);
                                xq_contentView.setText(txt);

                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), xq_contentView.getTop() - 50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    @Override
    public void resumeLayout() {
        // The first resume builds the video and privacy bar; later resumes only restart playback.
        if (mIsOnCreate) {
            mIsOnCreate = false;
            setItems();
        }
        if (mVideoView != null)
            mVideoView.start();

        super.resumeLayout();
    }

    @Override
    public void pauseLayout() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            // Only pauses a playing clip, using the one-argument pause overload of
            // FullScreenVideo.
            mVideoView.pause(false);
        }
        super.pauseLayout();
    }

    @Override
    public void exitLayout() {
        // Stops playback when the layout is left so the player does not keep running.
        if (mVideoView != null)
            mVideoView.stopPlayback();
        super.exitLayout();
    }

    class VideoPlayComplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Passes 2 as the first HomeLayout argument where MainActivity's direct home launch
            // passes 1, with course and day both 1.
            mainActivity.replaceLayout(new HomeLayout(mainActivity, 2, 1, 1));
            exitLayout();
        }
    }

    class VideoPlayError implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(mainActivity, "视频有点播不下去 -_-!", Toast.LENGTH_LONG).show();
            mainActivity.replaceLayout(new HomeLayout(mainActivity, 2, 1, 1));
            exitLayout();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and replace the layout a second time.
            return true;
        }
    }
}
