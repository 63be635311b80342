/*
 * Plays a video bundled in the app's raw resources once, full screen and without controls, while
 * it shows a seconds countdown, a mute toggle and a skip view. Completion, a tap on skip, and any
 * pause that is not part of finishing all open NewMainActivity and close this screen. A Timer
 * thread ticks the countdown and hands each tick to the main thread through the handler. onDestroy
 * cancels the timer and, if the user left it muted, restores the saved music volume.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelmetix.jingwu.qingbao.CustomView.VideoViewFullScreen;
import com.pelmetix.jingwu.qingbao.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayOnceActivity extends BaseActivity {
	private VideoViewFullScreen mVideoView;
    private int voiceSize;
    TextView countDownTimeTV,closeVoiceTV,jumpADtv;
    /**
     * Seconds shown by the countdown; the first tick comes after one second, so the first label
     * shown is 72s.
     */
    private int totalTime=73;
    Timer timer;
    Handler handler;
    boolean voiceon=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playoncelayout);
        initView();
        initData();
    }

    @Override
    public void initView() {
    	mVideoView = findViewById(R.id.view_video);
    	countDownTimeTV=findViewById(R.id.countDownTimeTV);
    	closeVoiceTV=findViewById(R.id.closeVoiceTV);
    	jumpADtv=findViewById(R.id.jumpADtv);
    	mVideoView.setClickable(false);
    	// Created on the main thread, so handleMessage runs there and may set the TextView; the
    	// timer thread only posts empty messages. Once totalTime goes below 0 the label stays at
    	// 0s.
    	handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				if(totalTime>=0){
					countDownTimeTV.setText(totalTime+"s");
				}
			}
    	};
    	timer=new Timer();
     	// First run after 1000 ms, then every 1000 ms; it does not stop at zero and keeps running
     	// until onDestroy cancels it.
     	timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				    totalTime--;
			        handler.sendEmptyMessage(0);	
			}
		},1000,1000);
    	closeVoiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// voiceon starts true, so the first tap mutes. The current media volume is saved
				// before it is set to 0 and restored on the next tap, or when the screen is left.
				// This changes the device-wide music stream, not only this video.
				voiceon=!voiceon;
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if(voiceon)
				{
					closeVoiceTV.setBackgroundResource(R.drawable.voiceon);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, voiceSize, AudioManager.FLAG_PLAY_SOUND);
				}else {
					voiceSize = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					closeVoiceTV.setBackgroundResource(R.drawable.voiceoff);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
				}
					
				
			}
		});
    	
        mVideoView.setEnabled(false);
    }

    @Override
    public void initData() {
      String path = "android.resource://" + this.getPackageName() + "/"
                + R.raw.getstart;
        Uri uri = Uri.parse(path);

        // With no media controller the user cannot pause or seek, so the video runs until it
        // completes or is skipped.
        mVideoView.setMediaController(null);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent intent = new Intent(PlayOnceActivity.this, NewMainActivity.class);
          		startActivity(intent);
          		finish();
			}
		});
        
        jumpADtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayOnceActivity.this, NewMainActivity.class);
          		startActivity(intent);
          		finish();
			}
		});
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        // Completion and skip call finish before this pause arrives, so this return keeps a second
        // NewMainActivity from starting; any other pause, such as leaving for the home screen,
        // moves on instead of resuming the video later.
        if (isFinishing()) return;
        Intent intent = new Intent(PlayOnceActivity.this, NewMainActivity.class);
		startActivity(intent);
		finish();

    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // The volume is put back only while still muted, from voiceSize saved at the last mute;
        // flag 0 changes it without a sound or UI.
        if (!voiceon) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, voiceSize, 0);
        }
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

}
