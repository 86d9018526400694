/*
 * Builds one page of a sticker pager: each page shows up to five stickers taken from the host
 * activity's display order, set in a row, with taps wired back to the host. The page number
 * travels through the fragment arguments, written by create and read in onCreate, so onCreateView
 * relies on the fragment having been made through create. Stickers the host lists as postable get
 * a tap handler that hands them to the host and removes them from the page, and the one matching
 * the host's newest sticker pulses. Any other sticker is covered by a lock image whose tap
 * triggers an effect in the host's layout and plays a sound.
 */
package paster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;

import java.util.ArrayList;

public class PasterPageFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    /**
     * The page goes into the arguments Bundle, not only a field, so it survives the framework
     * recreating the fragment with its no-argument constructor.
     */
    public static PasterPageFragment create(int pageNumber) {
        PasterPageFragment fragment = new PasterPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("mPageNumber:"+mPageNumber);
        RelativeLayout mRootView = new RelativeLayout(getActivity());
        int j = 0,pno,cno;
        ImageView mView;
        ArrayList<Integer> dispOrder;
        ArrayList<Integer> mPostablePaster;
        // Every call here casts getActivity() to Paster, so this fragment works only inside that
        // activity.
        dispOrder = ((Paster)getActivity()).getDispOrder();
        mPostablePaster = ((Paster)getActivity()).getPostablePasters();
        cno = ((Paster)getActivity()).getCno();
        int theNewPaster =  ((Paster) getActivity()).getNewPno();
        // cno is 1-based, so its pack sits at gPackInfo[cno-1]; the first prepack flag picks
        // bundled raw resources (1) or image files loaded by path (any other value).
        int prepack = GlobalData.gPackInfo[cno-1].getPrepack()[0];
        for(int i=0; i<5; i++) {
            // Page p covers display slots p*5 to p*5+4; on page 2, i = 3 gives slot 13, drawn only
            // when dispOrder has at least 14 entries, so the last page may hold fewer than five.
            j = mPageNumber*5 + i;
            if(j+1<=dispOrder.size()) {
                pno = dispOrder.get(j);
                if(prepack==1){
                    int id = XHZ.getRawResourceIdByName(getActivity(), "w"+cno+"_pic_down"+pno);
                    // x steps by 170 from 170 (170, 340, ..., 850) while y stays 83, giving one
                    // row.
                    mView = XHZ.addImageView(getActivity(), id, mRootView, 170*(i+1), 83, true);
                }
                else{
                    String uri = "andw"+cno+"/w"+cno+"_pic_down"+pno+".png";
                    mView = XHZ.addImageView(getActivity(), uri, mRootView, 170*(i+1), 83f, true);
                }
                // A locked sticker gets a lock image at the same spot, added later and so drawn
                // above it; mView now points at the lock, so the listener lands on the lock and
                // the sticker below gets none.
                if(!mPostablePaster.contains(pno)) {
                    int id = XHZ.getRawResourceIdByName(getActivity(), "pic_lock");
                    mView = XHZ.addImageView(getActivity(), id, mRootView, 170*(i+1), 83, true);
                    mView.setOnClickListener(new bandageClick(pno));
                }
                else{
                    mView.setOnClickListener(new pasterItemClick(pno));
                    if(pno == theNewPaster){
                        action2(mView);
                    }
                }

            }
        }
        return mRootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
    /**
     * Pulses the view to 1.1x and back twice; setDuration on the parent set gives each of the four
     * steps 100 ms, so one round lasts 400 ms.
     */
    private void action2(final ImageView v){

        ObjectAnimator x1 = ObjectAnimator.ofFloat(v, "scaleX",1.1f);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(v, "scaleY",1.1f);
        ObjectAnimator x2 = ObjectAnimator.ofFloat(v, "scaleX",1.0f);
        ObjectAnimator y2 = ObjectAnimator.ofFloat(v, "scaleY",1.0f);
        AnimatorSet s1 = new AnimatorSet();
        AnimatorSet s2 = new AnimatorSet();
        AnimatorSet s3 = new AnimatorSet();
        AnimatorSet s4 = new AnimatorSet();
        s1.playTogether(x1,y1);
        s2.playTogether(x2,y2);
        s3.playTogether(x1,y1);
        s4.playTogether(x2,y2);
        AnimatorSet s = new AnimatorSet();
        s.playSequentially(s1,s2,s3,s4);
        s.setDuration(100);
        s.start();
        // The listener is attached after start, but the first end callback only comes 400 ms
        // later, so it still catches the first round.
        s.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // restart the pulse after a pause, while the sticker is still on screen
                if (v.isAttachedToWindow()) {
                    // The delay stays on the set, so every later round also waits 1000 ms first,
                    // giving a 1.4 s cycle until the view leaves the window.
                    animation.setStartDelay(1000);
                    animation.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        });
    }
    /**
     * Sends the sticker number and the tapped view's x to the host, then detaches that view so it
     * cannot be tapped again on this page.
     */
    class pasterItemClick implements View.OnClickListener {

        public pasterItemClick(int id) {
            pno = id;
        }

        @Override
        public void onClick(View view) {
            ((Paster)getActivity()).pagerItemClick(pno, view.getX());
            ((ViewGroup) view.getParent()).removeView(view);
        }

        int pno;
    }

    class bandageClick implements View.OnClickListener {

        public bandageClick(int id) {
            pno = id;
        }

        @Override
        public void onClick(View view) {
            Paster p = (Paster)getActivity();
            RelativeLayout rl = p.getrLayout();
            // The host's view for this sticker is found by id pno + ID_DARK; when it is absent
            // only the sound plays.
            ImageView iv = rl.findViewById(pno+p.ID_DARK);
            if(iv!=null)
                p.action3(iv);
            ReplayMediaPlayer.playUniqueEffectFromID(getActivity(), R.raw.reward5);
        }

        int pno;
    }
}
