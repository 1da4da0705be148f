package com.solrenor.lib.utils;

import android.media.MediaPlayer;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;

/**
 * Holds at most one shared player; a new resource id stops and replaces it, and a call for the
 * resource already playing is ignored.
 */
public class MediaUtil{

    static MediaPlayer mMediaPlayer;
    static int  mResId;

    public static void play(int resId,final boolean loop) {
        if(mMediaPlayer ==null || mResId!=resId){
            stop();
            mResId = resId;
            mMediaPlayer = MediaPlayer.create(FUIKit.getApplicationContext(), resId);
            mMediaPlayer.setVolume(0.5f, 0.5f);
        }

        // Repeated calls while sound is playing return here, so a ringing call tone is not
        // restarted.
        if(mMediaPlayer.isPlaying()){
            return;
        }

        if(loop){
            // With loop set, each completion restarts playback; the null check lets stop() end the
            // cycle.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mMediaPlayer ==null){
                        return;
                    }
                    mMediaPlayer.start();
                    mMediaPlayer.setLooping(loop);
                }
            });
        }
        mMediaPlayer.start();
    }

    public static void playMsg(){
        play(R.raw.msg,false);
    }

    public static void playCall(){
        play(R.raw.call,true);
    }

    /**
     * Clears the listener before stopping so no completion restarts playback, then releases and
     * drops the player so the next play() creates a new one.
     */
    public static void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
