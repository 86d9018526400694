/*
 * Wraps one MediaPlayer plus a filepath tag naming its source: a file path, an asset name, or
 * "resid" followed by a raw resource id. Constructors load from a resource URI, a file or an asset
 * descriptor, prepare synchronously, optionally start, and report failures as toasts. The static
 * play helpers reuse a passed-in wrapper when its tag matches the requested source and otherwise
 * release it and build a new one; the create helpers build a prepared, unstarted wrapper. Most
 * instance methods do nothing when mPlayer is null.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public  class  ReplayMediaPlayer {
    public static String TAG = "RMediaPlayer";
    /**
     * Null after stop(true), or when the file-path constructor finds no file and returns before
     * creating it.
     */
    private MediaPlayer mPlayer;
    /**
     * Compared by the play helpers to decide reuse, so it must equal the string those helpers
     * build for the same source.
     */
    private String filepath;

    /**
     * Leaves an idle player with no source; after setMediaFilePath or setAssetDataSource it still
     * has to be prepared through getPlayer, as no method here prepares it.
     */
    public ReplayMediaPlayer(){
        mPlayer = new MediaPlayer();

    }

    public ReplayMediaPlayer(Context context, int rid, String flag, boolean play) {
        this.filepath= flag;
        mPlayer = new MediaPlayer();
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rid);
        // Set before setDataSource and prepare, since MediaPlayer takes the stream type only
        // before preparing.
        this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.mPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Synchronous prepare blocks the calling thread until the media is ready.
            this.mPlayer.prepare();
            if(play) {
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            // showToastOnThread casts the context to Activity, so a failure here needs an Activity
            // context.
            showToastOnThread(context, "prepare IllegalStateException "+flag);
        } catch (IOException e) {
            showToastOnThread(context,  "prepare IOException! "+flag );
        }
    }

    public ReplayMediaPlayer(Context context, String path, boolean play) {
        this.filepath   = path;
        File file = new File(path);
        // mPlayer stays null, turning every null-checked method into a no-op.
        if(!file.exists()){
            showToastOnThread(context,  "file not exists:"+path );
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            // MediaPlayer keeps its own copy of the descriptor, so the stream can be closed once
            // setDataSource returns.
            FileInputStream fis = new FileInputStream(file);
            this.mPlayer.setDataSource(fis.getFD());
            fis.close();
            this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            showToastOnThread(context,  "setDataSource IllegalArgumentException "+path );
        } catch (SecurityException e) {
            showToastOnThread(context,  "setDataSource SecurityException "+path );
        } catch (IllegalStateException e) {
            showToastOnThread(context,  "setDataSource IllegalStateException "+path );
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.mPlayer.prepare();
            if(play) {
                this.mPlayer.start();
            }
        } catch (IllegalStateException e) {
            showToastOnThread(context,  "prepare IllegalStateException "+path );
        } catch (IOException e) {
            showToastOnThread(context,  "prepare IOException! "+path );
        }
    }

    /**
     * A setDataSource IOException goes to the caller; the asset helpers catch it and return null.
     * Offset and length limit reading to the asset's bytes inside the package file.
     */
    public ReplayMediaPlayer(Context context, String name, AssetFileDescriptor afd, boolean play) throws IOException {
        this.filepath  = name;
        this.mPlayer = new MediaPlayer();
        this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        try {
            this.mPlayer.prepare();
            if(play) {
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            showToastOnThread(context,  "prepare IllegalStateException "+name );
        } catch (IOException e) {
            showToastOnThread(context,  "prepare IOException! "+name );
        }
    }

    /**
     * Works only on an idle player, such as a new one or after reset(); a missing file or null
     * player returns silently, and the tag is updated even when setDataSource fails.
     */
    public void setMediaFilePath(Context context, String path) {
        if(mPlayer==null){
            return;
        }
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        Uri	uri = Uri.fromFile(file);
        try {
            mPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.filepath = path;
    }

    /**
     * Unlike setMediaFilePath, the tag changes only after setDataSource succeeds.
     */
    public void setAssetDataSource(String fname, AssetFileDescriptor afd)  throws IOException {

        if(mPlayer==null){
            return;
        }
        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        this.filepath = fname;
    }

    /**
     * Dereferences mPlayer directly, so it requires a live player.
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener){
        this.mPlayer.setOnCompletionListener(onCompletionListener);
    }
    /**
     * Returns 0 when there is no player.
     */
    public int getDuration() {
        if(mPlayer!=null){
            return mPlayer.getDuration();
        }
        return 0;
    }

    public void seekTo(int pos) {
        if(mPlayer==null){
            return ;
        }
        this.mPlayer.seekTo(pos);
    }

    public boolean isPlaying() {
        if(mPlayer==null){
            return false;
        }
        return this.mPlayer.isPlaying();
    }

    /**
     * Keeps the reference, so later calls still reach the released player; stop(true) clears it
     * instead.
     */
    public void release() {
        if(mPlayer==null){
            return ;
        }
        mPlayer.release();
    }

    public void start() {
        if(mPlayer==null){
            return ;
        }
        mPlayer.start();
    }

    public void pause() {
        if(mPlayer==null){
            return ;
        }
        mPlayer.pause();
    }

    public void setLooping(boolean looping) {
        if(mPlayer==null){
            return ;
        }
        mPlayer.setLooping(looping);
    }

    public void reset() {
        if(mPlayer==null){
            return ;
        }
        mPlayer.reset();
    }

    /**
     * true frees the player and nulls it; false pauses and rewinds to 0, keeping the prepared
     * source for replay.
     */
    public void stop(boolean release) {
        if(mPlayer==null){
            return ;
        }
        if(release){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }else{
            mPlayer.pause();
            mPlayer.seekTo(0);
        }

    }
    public String getFilepath() {
        return filepath;
    }
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setPlayer(MediaPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    /**
     * The wrapper is not kept, so only the listener can release the player; a missing file plays
     * nothing and attaches no listener.
     */
    public  static void playUniqueEffectFromPath(Context context,String path, OnCompletionListener listener){
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ReplayMediaPlayer rmp = new ReplayMediaPlayer(context, path, true);
        rmp.setOnCompletionListener(listener);
    }
    public  static void playUniqueEffectFromID(Context context, int resID, OnCompletionListener listener){
        String flag = "resid"+resID;
        ReplayMediaPlayer rmp = new ReplayMediaPlayer(context, resID, flag, true);
        rmp.setOnCompletionListener(listener);
    }
    /**
     * Releases the player when the sound ends, so callers need no reference to it.
     */
    public  static void playUniqueEffectFromID(final Context context, int resID){
        String flag = "resid"+resID;
        ReplayMediaPlayer rmp = new ReplayMediaPlayer(context, resID, flag, true);
        rmp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * A wrapper tagged "resid7" asked for rid 7 is rewound if playing and started again; asked for
     * 8 it is paused, rewound, released and replaced by a new started one. A finished player
     * restarts from the start on start().
     */
    public static ReplayMediaPlayer playEffectFromID(Context context, ReplayMediaPlayer rpm,int rid) {
        String flag = "resid"+rid;
        if (rpm != null) {
            if (rpm.isPlaying()) {
                rpm.pause();
                rpm.seekTo(0);
                if (rpm.getFilepath() != null && rpm.getFilepath().equals(flag)) {
                    rpm.start();
                    return rpm;
                }
            } else {
                if (rpm.getFilepath() != null && rpm.getFilepath().equals(flag)) {
                    rpm.start();
                    return rpm;
                }
            }
            rpm.release();
        }
        rpm = new ReplayMediaPlayer(context,rid, flag, true);
        return rpm;
    }

    /**
     * The old wrapper is already released when the file is missing and null comes back, so callers
     * should store the returned value.
     */
    public static ReplayMediaPlayer playEffectFromPath(Context context, ReplayMediaPlayer rpm,String path) {
        if (rpm != null) {
            if (rpm.isPlaying()) {
                rpm.pause();
                rpm.seekTo(0);
                if (rpm.getFilepath() != null && rpm.getFilepath().equals(path)) {
                    rpm.start();
                    return rpm;
                }
            } else {
                if (rpm.getFilepath() != null && rpm.getFilepath().equals(path)) {
                    rpm.start();
                    return rpm;
                }
            }
            rpm.release();
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        rpm = new ReplayMediaPlayer(context,path, true);
        return rpm;
    }

    /**
     * Returns null on an IOException; the descriptor is closed after construction because the
     * player holds its own copy.
     */
    public static ReplayMediaPlayer playEffectFromAsset(Context context, ReplayMediaPlayer rpm,String fname){
        if (rpm != null) {
            if (rpm.isPlaying()) {
                rpm.pause();
                rpm.seekTo(0);
                if (rpm.getFilepath()!= null && rpm.getFilepath().equals(fname)) {
                    rpm.start();
                    return rpm;
                }
            } else {
                if (rpm.getFilepath() != null && rpm.getFilepath().equals(fname)) {
                    rpm.start();
                    return rpm;
                }
            }
            rpm.release();
        }
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(fname);
            rpm  = new ReplayMediaPlayer(context, fname, afd, true);
            afd.close();
        } catch (IOException e) {
            rpm = null;
            e.printStackTrace();
        }
        return rpm;
    }

    /**
     * Posting to the UI thread lets this run from any thread; a non-Activity context fails the
     * cast.
     */
    public static void showToastOnThread(final Context context, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The rpm argument is not read and any old player it holds is not released.
     */
    public static ReplayMediaPlayer createEffectFromID(Context context, ReplayMediaPlayer rpm,int rid) {
        String flag = "resid"+rid;
        rpm = new ReplayMediaPlayer(context,rid, flag, false);
        return rpm;
    }

    /**
     * Returns null when the file is missing.
     */
    public static ReplayMediaPlayer createEffectFromPath(Context context, ReplayMediaPlayer rpm,String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        rpm = new ReplayMediaPlayer(context,path, false);
        return rpm;
    }

    /**
     * Returns null when the asset cannot be opened or loaded.
     */
    public static ReplayMediaPlayer createEffectFromAsset(Context context, ReplayMediaPlayer rpm,String fname){
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(fname);
            rpm  = new ReplayMediaPlayer(context, fname, afd, false);
            afd.close();
        } catch (IOException e) {
            rpm = null;
            e.printStackTrace();
        }
        return rpm;
    }


}
