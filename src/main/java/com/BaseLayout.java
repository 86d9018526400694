/*
 * RelativeLayout base whose back, exit, pause and resume hooks do nothing, so subclasses override
 * only what they need.
 */
package com;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaseLayout extends RelativeLayout {
    public void backPressed(){
    }
    public void exitLayout(){
    }
    public void pauseLayout(){
    }
    public void resumeLayout(){
    }
    public BaseLayout(Context context){
        super(context);
    }

}
