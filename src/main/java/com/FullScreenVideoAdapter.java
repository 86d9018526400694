/*
 * Builds a FullScreenVideo for a URI, showing a GlobalTools progress dialog until the player is
 * prepared. On prepare the dialog closes, the view seeks to its stored start position and looping
 * is applied. The given completion and error listeners are attached when non-null; otherwise a
 * default error listener only closes the dialog. The created view is also kept in the video field.
 */
package com;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class FullScreenVideoAdapter {
    FullScreenVideo video;

    public FullScreenVideo createVideoView(final Context context,
                                           Uri url, int startMilliSec,
                                           final Boolean isLoop,
                                           MediaPlayer.OnCompletionListener completionListener,
                                           MediaPlayer.OnErrorListener errorListener) {
        // 全屏模式的VideoView
        video = new FullScreenVideo(context,startMilliSec);

        if (video != null) {
            GlobalTools.openProgress(context,"Loading...");
            video.setVideoURI(url);
            try {
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        GlobalTools.closeProgress();
                        // Seeking waits for onPrepared because no media is loaded before then; a
                        // start of 5000 begins playback 5 seconds in.
                        video.seekTo(video.getStartMilliSec());
                        mediaPlayer.setLooping(isLoop);
                    }
                });
                // Called before preparation finishes; VideoView holds the start request and plays
                // once prepared.
                video.start();

                if(completionListener!=null) {
                    video.setOnCompletionListener(completionListener);
                }

                if(errorListener !=null) {
                    video.setOnErrorListener(errorListener);
                }else{
                    video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                            GlobalTools.closeProgress();
                            // Returning false marks the error as unhandled, so VideoView's default
                            // error handling still runs.
                            return false;
                        }
                    });
                }

            } catch (Exception e) {
                // Closing here keeps a failed setup from leaving the dialog on screen.
                GlobalTools.closeProgress();
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        return video;
    }
}
