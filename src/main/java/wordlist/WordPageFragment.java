/*
 * Builds one page of a word grid: up to 20 words in 4 rows of 5, each with its text and three star
 * images under it. create stores the page number in the fragment's arguments, onCreate reads it
 * back, and onCreateView uses it to pick the slice of the shared WordListActivity.gWord array. For
 * each word, onCreateView reads saved integers by key to choose the text colour and whether each
 * star is light or dark. Tapping a word sends its tag to WordListActivity.gHandler, and star
 * bitmaps come from the shared WordListActivity.asyncImageLoader.
 */
package wordlist;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.XHZ;

public class WordPageFragment extends Fragment {
    /**
     * Zero-based page number, read from the "page" argument in onCreate; it is only valid once
     * onCreate has run.
     */
    private int mPageIndex;

    /**
     * Build pages only through this factory: onCreate reads the "page" argument, and
     * getArguments() would be null if no arguments had been set.
     */
    public static WordPageFragment create(int pageNumber) {
        WordPageFragment fragment = new WordPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);    //保存页码
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取当前页码
        mPageIndex = getArguments().getInt("page");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("mPageIndex:"+mPageIndex);
        // All positions below are design values multiplied by XHZ.DEV_SCALE_W or DEV_SCALE_H; the
        // whole page is shifted right by 121 such units.
        final ViewGroup rootView = new RelativeLayout(getActivity());
        rootView.setX(XHZ.DEV_SCALE_W * 121);
        rootView.setY(0);
        XHZ.addImageView(getActivity(), null, "word_cell", rootView, 0, 0, false);
        // Counts cells on this page in row-major order, so the cell at row 2, column 3 is 13.
        int wordIndexInPage = 0;
        // 4 rows x 5 columns = 20 words per page
        for(int row = 0; row < 4; row++){
            for(int column = 0; column < 5; column++) {
                // For example, page 1 and cell 13 give word 33.
                int wordIndex = mPageIndex * 20 + wordIndexInPage;
                // The continue skips the increment at the end of the loop, which is harmless:
                // wordIndex only grows, so every later cell on a short last page is skipped as
                // well.
                if(wordIndex >= WordListActivity.gWordCount){
                    continue;
                }
                ImageView star1View = null;
                ImageView star2View = null;
                ImageView star3View = null;

                int g1GotValue = XHZ.getIntValueByKey(getActivity(), "KEY_STAR_G1_GOT_" +
                        WordListActivity.gWord[wordIndex].wordNo);
                int g2GotValue = XHZ.getIntValueByKey(getActivity(), "KEY_STAR_G2_GOT_" +
                        WordListActivity.gWord[wordIndex].wordNo);
                int g3GotValue = XHZ.getIntValueByKey(getActivity(), "KEY_STAR_G3_GOT_" +
                        WordListActivity.gWord[wordIndex].wordNo);

                // A saved value of 1 draws the word in red; any other value draws it in black.
                int wordleanStatus = XHZ.getIntValueByKey(getActivity(), "KEY_WORD_LREAN_" +
                        WordListActivity.gWord[wordIndex].wordNo);

                // For row 2 and column 3 this gives x = 12 + 504 = 516 and y = 10 + 304 = 314.
                int wordX = 12 + column * 168;
                int wordY = 10 + row * 152;
                View wordView;
                String tag = "TagIndexOnThisWeek_" + wordIndex;
                String w = WordListActivity.gWord[wordIndex].chinese;
                if(wordleanStatus == 1){
                    wordView = XHZ.addTextViewByCenter(getActivity(), tag, w, true, rootView, wordX,wordY,
                            84 ,84, 46, Color.RED);
                } else{
                    wordView = XHZ.addTextViewByCenter(getActivity(), tag, w, true, rootView, wordX,wordY,
                            84 ,84, 46, Color.BLACK);
                }
                // msg.obj carries the view's tag, which is "TagIndexOnThisWeek_" plus the word
                // index if addTextViewByCenter sets the tag it is given, so the handler can tell
                // which word was tapped.
                wordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = v.getTag();
                        WordListActivity.gHandler.sendMessage(msg);
                    }
                });

                String imageresId1;
                // Only the value 1 lights the star; any other stored value gives the dark image.
                if(g1GotValue == 1){
                    imageresId1 = "star_light_big";
                } else{
                    imageresId1 = "star_dark_big";
                }
                star1View = new ImageView(getActivity());
                star1View.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                star1View.setX(XHZ.DEV_SCALE_W * (14 + 167 * column));
                // Rows are 151.5 units apart, and the int cast truncates, so row 1 gives
                // (int)264.5 = 264 and row 2 gives 416.
                star1View.setY(XHZ.DEV_SCALE_H * (int)(113 + 151.5f * row));

                rootView.addView(star1View);
                // The tag joins the image name with the word index and star slot, so it is unique
                // within the page; it serves as the loader key and also lets the callback find
                // this exact view.
                String star1tag = imageresId1 +
                        "&common_" + wordIndex + "_star1";
                star1View.setTag(star1tag);
                // The callback looks the view up again by tag in rootView and does nothing if it
                // is no longer found. A bitmap returned at once is applied directly below.
                Bitmap bitmap1 = WordListActivity.asyncImageLoader.loadBitmap(getActivity(), star1View, star1tag, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageTag) {
                        ImageView imageView = (ImageView)rootView.findViewWithTag(imageTag);
                        if(imageView != null) {
                            XHZ.setImageFromBitmap(getActivity(), imageView, imageBitmap, true);
                        }
                    }
                });
                if(bitmap1 != null){
                    XHZ.setImageFromBitmap(getActivity(), star1View, bitmap1, true);
                }



                String imageresId2;
                if(g2GotValue == 1){
                    imageresId2 = "star_light_big";
                } else{
                    imageresId2 = "star_dark_big";
                }
                star2View = new ImageView(getActivity());
                star2View.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The second star sits 30 units right of the first, so column 3 gives 44 + 501 =
                // 545.
                star2View.setX(XHZ.DEV_SCALE_W * (44 + 167 * column));
                star2View.setY(XHZ.DEV_SCALE_H * (int)(113 + 151.5f * row));

                rootView.addView(star2View);
                String star2tag = imageresId2 +
                        "&common_" + wordIndex + "_star2";
                star2View.setTag(star2tag);

                Bitmap bitmap2 = WordListActivity.asyncImageLoader.loadBitmap(getActivity(), star2View, star2tag, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageTag) {
                        ImageView imageView = (ImageView)rootView.findViewWithTag(imageTag);
                        if(imageView != null) {
                            XHZ.setImageFromBitmap(getActivity(), imageView, imageBitmap, true);
                        }
                    }
                });
                if(bitmap2 != null){
                    XHZ.setImageFromBitmap(getActivity(), star2View, bitmap2, true);
                }





                // The third star repeats the first star's steps, keyed by the word's G3 value and
                // tagged with "_star3".
                String imageresId3;
                if(g3GotValue == 1){
                    imageresId3 = "star_light_big";
                } else{
                    imageresId3 = "star_dark_big";
                }
                star3View = new ImageView(getActivity());
                star3View.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The step here is column * 167, the same spacing as the other stars, so column 3
                // gives 72 + 501 = 573.
                star3View.setX(XHZ.DEV_SCALE_W * (72 + column * 167));
                star3View.setY(XHZ.DEV_SCALE_H * (int)(113 + 151.5f * row));

                rootView.addView(star3View);
                String star3tag = imageresId3 +
                        "&common_" + wordIndex + "_star3";
                star3View.setTag(star3tag);

                Bitmap bitmap3 = WordListActivity.asyncImageLoader.loadBitmap(getActivity(), star3View, star3tag, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageTag) {
                        ImageView imageView = (ImageView)rootView.findViewWithTag(imageTag);
                        if(imageView != null) {
                            XHZ.setImageFromBitmap(getActivity(), imageView, imageBitmap, true);
                        }
                    }
                });
                if(bitmap3 != null){
                    XHZ.setImageFromBitmap(getActivity(), star3View, bitmap3, true);
                }
                // Only reached for words that exist, so missing cells never advance the index.
                wordIndexInPage++;
            }
        }

        // The returned layout holds the background image plus one text view and three star views
        // for each word on this page.
        return rootView;
    }
}
