/*
 * VideoView that always measures to the full device size taken from XHZ and remembers a resume
 * position. pause(boolean) stores the current position and a flag, start clears the flag, and
 * FullScreenVideoAdapter seeks to the stored position once the player is prepared.
 */
package com;

import android.content.Context;
import android.widget.VideoView;

public class FullScreenVideo extends VideoView {
    int startMilliSec;
    boolean logicPause =false;

    public FullScreenVideo(Context context,int startMilliSec) {
        super(context);
        this.startMilliSec = startMilliSec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs only satisfy the super call; setMeasuredDimension right after replaces its
        // result.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(Math.round(XHZ.DEV_WIDTH), Math.round(XHZ.DEV_HEIGHT));
    }

    public void pause(boolean logic) {
        logicPause = logic;
        // Saving the position lets a later prepare resume where playback stopped.
        startMilliSec = getCurrentPosition();
        pause();
    }

    public int getStartMilliSec() {
        return startMilliSec;
    }

    public void setStartMilliSec(int startMilliSec) {
        this.startMilliSec = startMilliSec;
    }

    public boolean isLogicPause() {
        return logicPause;
    }

    public void setLogicPause(boolean logicPause) {
        this.logicPause = logicPause;
    }

    @Override
    public void start() {
        logicPause=false;
        super.start();
    }
}
