/*
 * Progress-dialog helpers with their own gProgress, separate from the one in GlobalData, plus
 * setVideo, which returns a full-screen VideoView whose source is set later. setVideo runs
 * ResVideo: onPreExecute shows the dialog, the background step does nothing, and onPostExecute on
 * the UI thread sets the URI and a prepared listener that closes the dialog and starts playback.
 * FullScreenVideoAdapter uses these progress helpers.
 */
package com;

import alipay.BaseHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.VideoView;

public class GlobalTools {
    /**
     * A dialog opened through this class can be closed only through this class, since GlobalData
     * keeps a different field.
     */
    public static  ProgressDialog gProgress = null;
    public  static  void  loadData(Context context){

    }
    public  static  void  saveData(Context context){

    }

    /**
     * Not static because ResVideo is an inner class and needs an enclosing GlobalTools instance;
     * the view is returned at once and plays only after its prepared listener fires.
     */
    public   VideoView  setVideo(Context context, Uri url){

        VideoView  video;
        video = new VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Same sizing as FullScreenVideo: the measured size always becomes the device
                // width and height.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(Math.round(XHZ.DEV_WIDTH), Math.round(XHZ.DEV_HEIGHT));
            }
        };
        ResVideo resVideo = new ResVideo(context,video,url);
        resVideo.execute();
        return video;
    }

    /**
     * Shows progress first, then on the UI thread sets the URI and attaches the prepared listener.
     * That listener closes the dialog and starts playback.
     */
    private class ResVideo extends AsyncTask<Void,Void,Void> {
        Context  context;
        VideoView  video;
        Uri url;
        public  ResVideo(Context context,VideoView  video,Uri url){
            this.context = context;
            this.video = video;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            GlobalTools.openProgress(context,";Loading...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The empty background step only makes the URI set run after the dialog is shown.
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
               video.setVideoURI(url);
               video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        GlobalTools.closeProgress();
                        video.start();
                    }
                });
            super.onPostExecute(voids);
        }
    }

    /**
     * Same single-dialog rule as GlobalData.openProgress, applied to this class's field.
     */
    public static  void openProgress(Context context,String msg) {
               if (gProgress == null) {
            gProgress = BaseHelper.showProgress(context, null, msg, false, true);
        }
    }

    /**
     * The field is cleared even when dismiss throws, so the next openProgress builds a new dialog.
     */
    public static void closeProgress() {
        try {
            if (gProgress != null) {
                gProgress.dismiss();
                    gProgress = null;
                }
        } catch (Exception e) {
            gProgress = null;
            e.printStackTrace();
        }
    }
}
