/*
 * Shows one numbered sticker book: a background, a board strip and a ViewPager of pending pasters
 * along the bottom, with posted pasters drawn at their places and dark placeholders elsewhere.
 * Progress lives in 15 stored int slots keyed "w<cno>PicGotAtIndex<i>": 0 means empty, 1 to 100
 * means got but not posted, and above 100 means posted (value minus 100). onCreate runs
 * getPasterOrder to split the slots into lists, then setPasterContext parses the ini positions and
 * builds the views. A pager tap goes through pagerItemClick and action1, and Action1Listener then
 * records the post. The static goPaster hands out the next paster by filling the first empty slot.
 */
package paster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

import home.MainActivity;

import java.util.ArrayList;

/**
 * Positions are kept in a 1024 by 768 design space and turned into pixels by multiplying by
 * XHZ.DEV_SCALE_W and XHZ.DEV_SCALE_H.
 */
public class Paster extends Activity {
    RelativeLayout rLayout;
    Context context;
    LayoutInflater mInflater;
    ReplayMediaPlayer bgmPlayer;
    ReplayMediaPlayer mSoundPlayer;
    private ProgressDialog pDialog;

    ViewPager mPager;
    PagerAdapter mPagerAdapter;

    /**
     * Final place of each paster, indexed by pno-1, in design units with y already flipped from
     * the ini's bottom-origin value.
     */
    Point[] pt;
    /**
     * Frame count of the nth line in the ini's "!" section, used for paster n; 0 means that paster
     * has no frame animation and only wobbles when tapped.
     */
    int[] dynamicFNum;
    /**
     * Position of each frame animation, indexed like dynamicFNum and flipped the same way as pt.
     */
    Point[] dynamicPt;
    /**
     * Pasters already placed on the board, taken from slots holding pno+100.
     */
    ArrayList<Integer> postPaster;
    /**
     * Pasters listed in the pager, five per page: first the got-but-unposted ones in slot order,
     * then every other unposted pno in the fixed order 12 to 15, then 1 to 11.
     */
    ArrayList<Integer> dispOrder;
    /**
     * Got-but-unposted pasters; entries leave it once posted.
     */
    ArrayList<Integer> postablePasters;
    int mCno = 0;

    static int ID_ZERO;
    final int ID_FLY_PIC =ID_ZERO++;

    int newPno = 0;
    final String
            TAG_GOLEFT = "taggohome";
    /**
     * Dark placeholders get view id pno+150 (pno 3 gives 153), so Action1Listener can find and
     * remove the right one.
     */
    final int ID_DARK = 150;

    int prepack; // 1: images and sounds in res/raw, 0: files in the device save dir
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_paster);
        rLayout = findViewById(R.id.ID_PASTER);

        context = this;

        Intent intent = getIntent();
        mCno = intent.getIntExtra("WeekNo", 0);
        // The pack flag is read from the first prepack entry of the pack info at index mCno-1.
        prepack = GlobalData.gPackInfo[mCno - 1].getPrepack()[0];
        newPno = intent.getIntExtra("NewPasterNo", 0);

        System.out.println("user selected mCno "+mCno);

        // Has to run before setPasterContext, which reads postPaster to choose between final and
        // dark images.
        getPasterOrder();

        String pbg = "w"+mCno+"_pic_bg";
        // 512,384 is the midpoint of the 1024 by 768 design space.
        if (prepack == 1) {
            int imageResID = getResources().getIdentifier(pbg,"raw", getPackageName());
            XHZ.addImageView(context, imageResID, rLayout, 512, 384, true);
        } else {
            String fileName = "andw"+mCno+'/'+pbg+".png";
            if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                // Returning here skips the board, the pager and the music.
                return;
            }
            XHZ.addImageView(context, fileName, rLayout, 512.0f, 384.0f, true);
        }

        // The board's y of 626 is the same line the pager is later placed on.
        int boardH = 768-142;
        XHZ.addImageView(this, null, "pic_board", rLayout, 0.0f, boardH, false);

        // When a new paster was just awarded, the reward sound plays first and the book is built
        // only once it finishes, behind a progress dialog; otherwise the book is built at once.
        if ( newPno > 0){
            pDialog = new ProgressDialog(this);
            pDialog.setTitle("正在加载贴纸书");
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.show();

            ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.reward2, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The one-off player is released before the slower build starts.
                    mp.release();

                    setPasterContext();
                    pDialog.dismiss();
                }
            });
        } else{
            setPasterContext();
        }

        // Packaged mode loops a fixed raw track; device mode loops the mp3 for this mCno from the
        // save dir, and only that branch checks the player for null.
        if (prepack == 1) {
            String picBgmName = "w1_voice_pic_bgm1";
            int picBgmId = XHZ.getRawResourceIdByName(context, picBgmName);
            bgmPlayer = ReplayMediaPlayer.playEffectFromID(context, bgmPlayer, picBgmId);
            bgmPlayer.setLooping(true);
        }else{
            String picBgmName = XHZ.DEVICE_SAVE_DIR+"andw"+mCno+"/w"+mCno+"_voice_pic_bgm"+mCno+".mp3";
            bgmPlayer = ReplayMediaPlayer.playEffectFromPath(context, bgmPlayer, picBgmName);
            if (bgmPlayer!=null)bgmPlayer.setLooping(true);
        }
    }

    @Override
    public void onBackPressed() {
        releasePlayers();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("GO_TYPE", 1);
        intent.putExtra("GO_CNO", mCno);
        intent.putExtra("GO_CDAY", 6);
        context.startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        if (bgmPlayer != null) {
            bgmPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
        if (bgmPlayer != null)
            bgmPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Removing views before releasing lets the bitmaps attached to them go; releasePlayers is
        // harmless here even after a back press because it nulls each player.
        rLayout.removeAllViews(); // free up
        System.gc();
        releasePlayers();

        super.onDestroy();
    }

    /**
     * Each player is stopped, released and set to null, so onResume, onPause and later calls skip
     * it.
     */
    private void releasePlayers() {
        if (bgmPlayer != null) {
            bgmPlayer.stop(true);
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (mSoundPlayer != null) {
            mSoundPlayer.stop(true);
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    private class onButtonClick implements ImageView.OnClickListener {
        @Override
        public void onClick(View v) {
            // This compares references, so it matches only the very String object TAG_GOLEFT that
            // setPasterContext passes to addImageViewButton.
            if (v.getTag() == TAG_GOLEFT) {
                releasePlayers();

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("GO_TYPE", 1);
                intent.putExtra("GO_CNO", mCno);
                intent.putExtra("GO_CDAY", 6);
                context.startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Takes the tapped paster number and its screen x, and drops a copy of that paster on the
     * bottom line, 654 in design units, to fly to its place.
     */
    public void pagerItemClick(int itemId, float coordinateX)
    {
        int bottomY = 768-114; // paster bottom Y line, the smaller the higher

        // Screen x goes back to design units; with a scale of 2, x 400 becomes 200.
        int x = Math.round(coordinateX/XHZ.DEV_SCALE_W);
        System.out.println("item X = "+x);

        String picName = "w"+mCno+"_pic_down"+itemId;
        ImageView ivx;
        if (prepack == 1) {
            int imageResID = XHZ.getRawResourceIdByName(context,picName);
            ivx = XHZ.addImageView(context,imageResID,rLayout,x,bottomY,false);
        } else {
            String fileName = "andw"+mCno+'/'+picName+".png";
            if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                return;
            }
            ivx = XHZ.addImageView(context, fileName, rLayout, x, bottomY, false);
        }

        // action1 reads pt[itemId-1], so setPasterContext must already have run.
        action1(ivx, itemId);
    }

    /**
     * Handles taps on a posted paster: it replays that paster's voice clip, then either swaps the
     * image for its frame animation or wobbles it.
     */
    private class onPostPasterClick implements ImageView.OnClickListener {
        public int pno;
        public onPostPasterClick(int pno) {
            this.pno = pno;
        }

        @Override
        public void onClick(View v) {
            // For mCno 2 and pno 5 the clip name is "w2_voice_pic_5"; device mode turns it into a
            // save-dir path under "andw2/".
            String accName = "w"+mCno+"_voice_pic_"+pno;
            if (prepack == 1) {
                mSoundPlayer = ReplayMediaPlayer.playEffectFromID(context, mSoundPlayer, XHZ.getRawResourceIdByName(context,accName));
            }else{
                accName = XHZ.DEVICE_SAVE_DIR+"andw"+mCno+'/'+accName+".mp3";
                mSoundPlayer = ReplayMediaPlayer.playEffectFromPath(context, mSoundPlayer, accName);
            }

            // The animated case removes the tapped static image, and AnimationDoneRunnable puts a
            // fresh one back when the last frame shows.
            if (dynamicFNum[pno-1] != 0) {
                rLayout.removeView(v);
                // For mCno 2 and pno 5 this gives "w2_pic_animate5_" when packaged and
                // "andw2/w2_pic_animate5_" otherwise.
                String fileNamePrefix = ((prepack == 1)? "w" :"andw"+mCno+'/'+"w")
                                        +mCno+"_pic_animate"+pno+'_';
                ImageView ivx = XHZ.addFrameAnimationFromResourse(context, 500,
                        fileNamePrefix, dynamicFNum[pno - 1], 100,
                        rLayout, dynamicPt[pno - 1].x, dynamicPt[pno - 1].y,
                        true, true, prepack);
                checkIfAnimationDone(ivx, pno);
            } else {
                ImageView ivx = (ImageView) v;
                action3(ivx);
            }
        }
    }

    /**
     * Runs when a paster finishes flying in: it swaps the flying copy and the dark placeholder for
     * the final image or its animation, then records the post in storage and in the lists.
     */
    private class Action1Listener implements Animator.AnimatorListener {
        ImageView action1View;
        int pno;
        public Action1Listener(int pno, ImageView imgView) {
            this.pno = pno;
            action1View = imgView;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.ok);

            rLayout.removeView(action1View);
            // The placeholder is found by the pno+ID_DARK id that setPasterContext gave it.
            XHZ.removeViewById(rLayout, pno+ID_DARK);

            if ( dynamicFNum[pno-1] != 0 )
            {
                String fileNamePrefix = ((prepack == 1)? "w" :"andw"+mCno+'/'+"w")
                                        +mCno+"_pic_animate"+pno+'_';
                ImageView ivx = XHZ.addFrameAnimationFromResourse(context, 500,
                        fileNamePrefix, dynamicFNum[pno - 1], 100,
                        rLayout, dynamicPt[pno - 1].x, dynamicPt[pno - 1].y,
                        true, true, prepack);
                checkIfAnimationDone(ivx, pno);
            }
            else
            {

                String picName = "w"+mCno+"_pic_up"+pno;
                ImageView ivx;
                if (prepack == 1) {
                    int imageResID = XHZ.getRawResourceIdByName(context,picName);
                    ivx = XHZ.addImageView(context,imageResID,rLayout,
                            pt[pno - 1].x,pt[pno - 1].y,true);
                } else {
                    String fileName = "andw"+mCno+'/'+picName+".png";
                    if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                        Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                        return;
                    }
                    ivx = XHZ.addImageView(context, fileName, rLayout,
                            pt[pno - 1].x, pt[pno - 1].y, true);
                }
                ivx.setOnClickListener(new onPostPasterClick(pno));
            }

            // Marks the post by rewriting the first slot holding pno as pno+100 (7 becomes 107),
            // which getPasterOrder later reads as posted.
            for (int i = 0; i <  15; ++i) {
                if (XHZ.getIntValueByKey(context, "w"+mCno+"PicGotAtIndex"+i) == pno) {
                    XHZ.setIntValueByKey(context, "w"+mCno+"PicGotAtIndex"+i, pno+100);
                    break;
                }
            }
            if (dispOrder.contains(pno)) {
                // Boxing with Integer.valueOf makes remove work by value; remove(int) would drop
                // the element at position pno instead.
                if (dispOrder.remove(Integer.valueOf(pno))) {
                    System.out.println("succ remove pno = "+pno);
                } else {
                    System.out.println("fail remove pno = "+pno);
                }
            }
            if (postablePasters.contains(pno)) {
                postablePasters.remove(Integer.valueOf(pno)); // remove Object
            }
            // The guard keeps postPaster free of duplicates.
            if (!postPaster.contains(pno)) {
                postPaster.add(pno);
            }

            // Together with POSITION_NONE this rebuilds every page, so the posted paster
            // disappears and the page count can shrink.
            mPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Pages the dispOrder list five at a time and hands each page position to
     * PasterPageFragment.create.
     */
    private class PasterPagerAdapter extends FragmentStatePagerAdapter
    {
        public PasterPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pno){
            return PasterPageFragment.create(pno);
        }

        @Override
        public int getCount(){
            // five pasters per page
            return dispOrder.size() == 0 ? 0 :
                    (dispOrder.size()-1)/5 + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every fragment on
            // notifyDataSetChanged instead of keeping stale pages.
            return POSITION_NONE;
        }
    }

    /**
     * Parses "w<cno>_pic.ini" in two passes: lines before the first "!" line give paster
     * positions, and "=" lines from the "!" line onward give animation frame counts and positions.
     * Both passes number entries by their order of appearance, not by the key before "=". The
     * method then adds the home button and the pager.
     */
    private void setPasterContext()
    {
        int bottomY = 768; // design height, used to flip the y coordinate

        int numberOfLines = 15; // max items

        String[] lines; // per line maybe have a paster config string
        if (prepack == 1) {
            lines = XHZ.readTextFile(context, "w"+mCno+"_pic", "ini", "", false, false); // w1_pic.ini
        } else {
            lines = XHZ.readTextFile(context,"w"+mCno+"_pic", "ini", "andw"+mCno, true, false);
        }

        // pt has room for 15 pasters, the same maximum as the slots.
        pt = new Point[numberOfLines];
        String[] pasterAttribute;

        int lastPno = 0;
        ImageView ivx;

        for (int i = 0; i < lines.length; ++i) {
            // A "!" as first character ends the position pass.
            if (lines[i].substring(0, 1).equals("!")) { // "!" starts the animation section
                break;
            }

            else if (lines[i].contains("=")){ // means a paster config line
                // The text after "=" is split on "|", and its first two fields are x and y.
                pasterAttribute = lines[i].split("=")[1].split("\\|");
                // pno counts "=" lines, so the third config line describes paster 3.
                int pno = lastPno + 1;
                pt[pno - 1] = new Point();
                pt[pno - 1].x = Integer.parseInt(pasterAttribute[0]);
                pt[pno - 1].y = Integer.parseInt(pasterAttribute[1]);
                // The ini measures y from the bottom; y 200 becomes 768-200 = 568.
                pt[pno - 1].y = bottomY-pt[pno - 1].y; // reverse the height

                // A posted paster gets its final clickable image; any other paster gets a dark
                // placeholder tagged with id pno+ID_DARK.
                if (postPaster.contains(pno)) { // show already posted paster
                    String picName = "w"+mCno+"_pic_up"+pno;
                    if (prepack == 1) {
                        int imageResID = XHZ.getRawResourceIdByName(context,picName);
                        ivx = XHZ.addImageView(context,imageResID,rLayout,
                                pt[pno - 1].x,pt[pno - 1].y,true);
                    } else {
                        String fileName = "andw"+mCno+'/'+picName+".png";
                        if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                            Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ivx = XHZ.addImageView(context, fileName, rLayout,
                                pt[pno - 1].x, pt[pno - 1].y, true);
                    }
                    ivx.setOnClickListener(new onPostPasterClick(pno));
                } else {
                    String picName = "w"+mCno+"_pic_dark"+pno;
                    if (prepack == 1) {
                        int imageResID = XHZ.getRawResourceIdByName(context, picName);
                        ivx = XHZ.addImageView(context, imageResID, rLayout,
                                pt[pno-1].x, pt[pno-1].y, true);
                    } else {
                        String fileName = "andw"+mCno+'/'+picName+".png";
                        if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                            Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ivx = XHZ.addImageView(context, fileName, rLayout,
                                pt[pno-1].x, pt[pno-1].y, true);
                    }
                    ivx.setId(pno+ID_DARK);
                }
                lastPno++;
            }
        }

        dynamicFNum = new int[numberOfLines];
        dynamicPt = new Point[numberOfLines];
        int i;
        int flg = 0;
        lastPno = 0;
        // flg stays set from the first "!" line on, so every later "=" line feeds the animation
        // arrays.
        for (i = 0; i< lines.length; i++){

            if (lines[i].substring(0, 1).equals("!")) {
                flg = 1;
            }
            if ( flg != 0 && lines[i].contains("=")){
                pasterAttribute = lines[i].split("=")[1].split("\\|");

                // Field 1 holds the frame count and fields 3 and 4 the x and y, flipped like pt.
                dynamicFNum[lastPno] = Integer.parseInt(pasterAttribute[1]);
                dynamicPt[lastPno] = new Point();

                dynamicPt[lastPno].x = Integer.parseInt(pasterAttribute[3]);
                dynamicPt[lastPno].y = Integer.parseInt(pasterAttribute[4]);
                dynamicPt[lastPno].y = bottomY-dynamicPt[lastPno].y; // reverse height

                lastPno++; // count paster number
            }
        }

        // Home button at 50,50 with separate images for its two states, tagged with TAG_GOLEFT for
        // onButtonClick.
        ImageView rImgBtn = XHZ.addImageViewButton(context,
            TAG_GOLEFT,R.raw.btn_home1,R.raw.btn_home2,rLayout,50,50,true);
        rImgBtn.setOnClickListener(new onButtonClick());

        mPager = findViewById(R.id.ID_PAGER);
        // The pager spans the full 1024 design width and the 142-unit strip below 626; with a
        // height scale of 2 it sits at y 1252 and is 284 pixels tall.
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                (int)(1024*XHZ.DEV_SCALE_W), (int)((768-626)*XHZ.DEV_SCALE_H));
        mPager.setLayoutParams(ll);
        mPager.setX(0);
        mPager.setY(626*XHZ.DEV_SCALE_H);
        mPagerAdapter = new PasterPagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Brought forward so the board and placeholder images added earlier do not cover it.
        rLayout.bringChildToFront(mPager);
    }

    /**
     * action1 flies the picture to its place on the paster board, then wobbles it.
     */
    private void action1(ImageView iv, int pno) {
        // endPt places the image's centre on the paster's spot, in pixels.
        Point endPt = caculatorActionPoint(iv, pt[pno - 1]);

        // The "x" and "y" properties are View pixel positions, which is why endPt is already
        // scaled.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(iv, "x", endPt.x);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(iv, "y", endPt.y);

        ObjectAnimator r1 = ObjectAnimator.ofFloat(iv, "rotation", 13f);
        ObjectAnimator r2 = ObjectAnimator.ofFloat(iv, "rotation", -13f);
        ObjectAnimator r3 = ObjectAnimator.ofFloat(iv, "rotation", 13f);
        ObjectAnimator r4 = ObjectAnimator.ofFloat(iv, "rotation", 0f);

        AnimatorSet set1 = new AnimatorSet();
        AnimatorSet set2 = new AnimatorSet();
        AnimatorSet set3 = new AnimatorSet();
        set1.playTogether(xAnim, yAnim);
        set2.playSequentially(r1, r2, r3, r4);

        // AnimatorSet.setDuration applies to each child, so the flight takes 200 ms and each of
        // the four rotations takes 50 ms; with the 50 ms delay the whole move lasts 450 ms.
        set1.setDuration(200);
        set2.setDuration(50);
        set3.playSequentially(set1, set2);
        set3.setStartDelay(50);
        set3.start();
        // The listener is attached after start, but it still receives the end event because that
        // arrives later.
        set3.addListener(new Action1Listener(pno, iv));
    }

    /**
     * Wobbles a posted paster through +15, -15, +15 and back to 0 degrees, 100 ms per step, 400 ms
     * in all.
     */
    public void action3(ImageView iv) {

        ObjectAnimator r1 = ObjectAnimator.ofFloat(iv, "rotation", 15f);
        ObjectAnimator r2 = ObjectAnimator.ofFloat(iv, "rotation", -15f);
        ObjectAnimator r3 = ObjectAnimator.ofFloat(iv, "rotation", 15f);
        ObjectAnimator r4 = ObjectAnimator.ofFloat(iv, "rotation", 0f);

        AnimatorSet sets = new AnimatorSet();
        sets.playSequentially(r1, r2, r3, r4);
        sets.setDuration(100);
        sets.start();
    }

    /**
     * Polls a frame animation every 100 ms and, once its last frame is showing, replaces it with
     * the paster's static final image and makes that image clickable again.
     */
    class AnimationDoneRunnable implements Runnable {
        ImageView imgv;
        int pno;

        public AnimationDoneRunnable(int pno, ImageView imgv){
            this.pno = pno;
            this.imgv = imgv;
        }

        @Override
        public void run() {
            // The cast requires the view to carry its frame animation as its background drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) imgv.getBackground();

            // Drawables are compared by identity; if the current frame is not the last one, the
            // check is posted again.
            if (animationDrawable.getCurrent() != animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1)) {
                checkIfAnimationDone(imgv, pno);
            } else {

                rLayout.removeView(imgv); // remove the frame animation img view

                String picName = "w"+mCno+"_pic_up"+pno;
                ImageView ivx;
                if (prepack == 1) {
                    int imageResID = XHZ.getRawResourceIdByName(context, picName);
                    ivx = XHZ.addImageView(context, imageResID, rLayout,
                            pt[pno - 1].x, pt[pno - 1].y, true);
                } else {
                    String fileName = "andw"+mCno+'/'+picName+".png";
                    if (XHZ.checkExistFileInDeviceDirRelativePath(fileName) == 0) {
                        Toast.makeText(context, "缺失文件:"+fileName, Toast.LENGTH_LONG).show();
                        return;
                    }
                    ivx = XHZ.addImageView(context, fileName, rLayout,
                            pt[pno - 1].x, pt[pno - 1].y, true);
                }
                ivx.setOnClickListener(new onPostPasterClick(pno));
            }
        }
    }

    private void checkIfAnimationDone(final ImageView imgv, final int pno) {
        // A new Handler ties the delayed run to this thread's looper, here the main thread, so the
        // runnable may touch views.
        Handler handler = new Handler();
        handler.postDelayed(new AnimationDoneRunnable(pno, imgv), 100);
    }

    /**
     * Converts a design-space centre into the pixel top-left for a view whose bitmap is in pixels.
     * With scale 2, point (300,400) and a 200x120 bitmap, half the size is 50x30 design units,
     * giving (250,370) and then (500,740) pixels.
     */
    private Point caculatorActionPoint(ImageView iv, Point point) {
        Point stanard = new Point();
        Bitmap p = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        stanard.x = Math.round(point.x - p.getWidth() / XHZ.DEV_SCALE_W * 0.5f);
        stanard.y = Math.round(point.y - p.getHeight() / XHZ.DEV_SCALE_H * 0.5f);
        // The compound multiply casts back to int, dropping any fraction.
        stanard.x *= XHZ.DEV_SCALE_W;
        stanard.y *= XHZ.DEV_SCALE_H;

        return stanard;
    }

    /**
     * Rebuilds the three lists from the slots and stops at the first empty slot. Slots [3, 107, 0]
     * give postPaster [7], postablePasters [3] and dispOrder [3, 12, 13, 14, 15, 1, 2, 4, 5, 6, 8,
     * 9, 10, 11].
     */
    private void getPasterOrder() {
        dispOrder = new ArrayList<Integer>();
        postablePasters = new ArrayList<Integer>();
        postPaster = new ArrayList<Integer>();
        for (int i = 0; i < 15; ++i) {
            // No more can be read.
            int pno = XHZ.getIntValueByKey(context, "w"+mCno+"PicGotAtIndex"+i);
            if (pno == 0) {
                break;
            } else if (pno > 100) {
                postPaster.add(pno-100);
            } else {
                dispOrder.add(pno);
                postablePasters.add(pno);
            }
        }

        // Each check below skips a pno that is already listed or posted, so every unposted pno
        // from 1 to 15 appears exactly once.
        if (!dispOrder.contains(12) && !postPaster.contains(12)) {
            dispOrder.add(12);
        }
        if (!dispOrder.contains(13) && !postPaster.contains(13)) {
            dispOrder.add(13);
        }
        if (!dispOrder.contains(14) && !postPaster.contains(14)) {
            dispOrder.add(14);
        }
        if (!dispOrder.contains(15) && !postPaster.contains(15)) {
            dispOrder.add(15);
        }

        if (!dispOrder.contains(1) && !postPaster.contains(1)) {
            dispOrder.add(1);
        }
        if (!dispOrder.contains(2) && !postPaster.contains(2)) {
            dispOrder.add(2);
        }
        if (!dispOrder.contains(3) && !postPaster.contains(3)) {
            dispOrder.add(3);
        }
        if (!dispOrder.contains(4) && !postPaster.contains(4)) {
            dispOrder.add(4);
        }
        if (!dispOrder.contains(5) && !postPaster.contains(5)) {
            dispOrder.add(5);
        }
        if (!dispOrder.contains(6) && !postPaster.contains(6)) {
            dispOrder.add(6);
        }
        if (!dispOrder.contains(7) && !postPaster.contains(7)) {
            dispOrder.add(7);
        }
        if (!dispOrder.contains(8) && !postPaster.contains(8)) {
            dispOrder.add(8);
        }
        if (!dispOrder.contains(9) && !postPaster.contains(9)) {
            dispOrder.add(9);
        }

        if (!dispOrder.contains(10) && !postPaster.contains(10)) {
            dispOrder.add(10);
        }
        if (!dispOrder.contains(11) && !postPaster.contains(11)) {
            dispOrder.add(11);
        }

        System.out.println("display paster count = "+ dispOrder.size());
    }
    /**
     * These getters return the live fields themselves, so later changes made by Action1Listener
     * show through them.
     */
    public ArrayList<Integer> getDispOrder() {
        return dispOrder;
    }
    public ArrayList<Integer> getPostablePasters() {
        return postablePasters;
    }
    public int getCno() {
        return mCno;
    }
    public int getNewPno() {
        return newPno;
    }
    public RelativeLayout getrLayout() {
        return rLayout;
    }

    // read local index and store the next paster neither got nor posted.
    // returns its pno, -2 if all slots are used, -1 if none is left.
    public static int goPaster(Context context, int cno) {
        // All 15 slots are read before deciding anything.
        ArrayList<Integer> postStatus = new ArrayList<Integer>();
        int found = -1, emptyIndex = -1, slotValue;
        for (int i=0;i< 15; ++i) {
            slotValue = XHZ.getIntValueByKey(context, "w"+cno+"PicGotAtIndex"+i);
            postStatus.add(slotValue);
            if (slotValue==0 && emptyIndex == -1) emptyIndex = i; // check the first zero index as we think all beyond it are zero.
        }

        // 所有贴纸均完成
        if (!postStatus.contains(0)) { // if no more key 0 means full of posted pasters
            found = -2;
        } else {
            // The lowest pno from 1 to 15 that appears neither as itself nor as itself plus 100 is
            // chosen. Slots [1, 102, 0, ...] give pno 3, stored at slot 2.
            for (int i = 0; i < 15; ++i) {
                if (!postStatus.contains(i + 1) && !postStatus.contains(i + 101)) {
                    found = i+1; // found a pno neither got nor posted
                    break;
                }
            }
            // Stored as got but not posted, so the next getPasterOrder lists it first in the
            // pager.
            if (found > 0) {
                XHZ.setIntValueByKey(context,
                        "w"+cno+"PicGotAtIndex"+emptyIndex, found); // store it at the first empty index
            }
        }
        return found;
    }
}
