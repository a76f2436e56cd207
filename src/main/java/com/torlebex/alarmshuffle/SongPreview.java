/*
 * Plays one song passed in the intent, with a toggle to pause and resume and a seek bar. Playback
 * starts as soon as the player is prepared. A Handler reposts a runnable every 100 ms that sets
 * the bar to the elapsed percentage. Dragging the bar stops those updates and seeks by turning the
 * percentage back into milliseconds. Pausing the activity pauses playback and records wasPlaying,
 * which is saved with the position. The activity closes when playback ends, when the user touches
 * outside it, or when the file can't be read.
 */
package com.torlebex.alarmshuffle;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlebex.alarmshuffle.essentials.Constants;

import java.io.IOException;

public class SongPreview extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{
	
	private Songs mSong;
	private TextView tvSongTitle, tvArtist;
	private SeekBar mSeekBar;
	private MediaPlayer mp;
	private Handler mHandler = new Handler();
	private ToggleButton tgPlay;
	private double percentage;
	private RelativeLayout mainLayout;
	// Whether the song was playing when onPause paused it, for onSaveInstanceState.
	private boolean wasPlaying;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_preview);
		setFinishOnTouchOutside(true);
		
		// Callers must put a Songs parcelable under the key Constants.bundleObject.
		mSong = getIntent().getParcelableExtra(Constants.bundleObject);
		mSeekBar = (SeekBar)findViewById(R.id.sbPreview);
		tgPlay = (ToggleButton)findViewById(R.id.tgPlay);
		tvSongTitle = (TextView)findViewById(R.id.tvPreviewSongTitle);
		tvArtist = (TextView)findViewById(R.id.tvPreviewArtist);
		mp = new MediaPlayer();
		
		tvSongTitle.setText(mSong.getTitle());
		tvArtist.setText(mSong.getArtist());

		
		mp.setOnCompletionListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		tgPlay.setOnClickListener(this);
		
		try {
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mSong.getPath());
			mp.prepare();
			tgPlay.setChecked(true);
			
			// On recreation, playback resumes from the saved position and the toggle takes the
			// saved wasPlaying value.
			if (savedInstanceState != null){
				mp.seekTo(savedInstanceState.getInt("currentSongPosition"));
				tgPlay.setChecked(savedInstanceState.getBoolean("togglePlay"));
			}
			
			mp.start();
		    mSeekBar.setProgress(0);
		    // A maximum of 100 makes progress a percentage, the unit both getPercentage and
		    // progressToTimer use.
		    mSeekBar.setMax(100);
		    updateSeekBar();
  
		} catch (IOException e) {
			tgPlay.setChecked(false);
			e.printStackTrace();
			// A song that can't be read closes the preview.
			finish();
		} catch (IllegalArgumentException e){
			tgPlay.setChecked(false);
			e.printStackTrace();
			finish();
		}
		
		mainLayout = (RelativeLayout)findViewById(R.id.songPreviewMainLay);
		mainLayout.setOnClickListener(this);
	}
	
	public void updateSeekBar() {
		mHandler.postDelayed(mUpdateSeekBar, 100);
	}
	
	/**
	 * Both times are cut to whole seconds before dividing, e.g. 45,500 ms of 180,000 ms gives 45 /
	 * 180 = 25.0. A duration under one second makes totalSeconds 0, and the double division then
	 * gives NaN or infinity and does not throw.
	 */
	public double getPercentage(long currentDuration, long totalDuration){

		long currentSeconds = currentDuration / 1000;
		long totalSeconds = totalDuration / 1000;

		percentage = (((double)currentSeconds / totalSeconds) * 100);

		return percentage;
    }
	
	/**
	 * Reverses getPercentage to whole-second precision: progress 25 of a 180,000 ms song gives
	 * 0.25 * 180 = 45 s, returned as 45,000 ms.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress / 100) * totalDuration));
		return currentDuration * 1000;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tgPlay:
			// The ToggleButton flips its own checked state on each click; this only makes the
			// player follow, based on whether it is currently playing.
			if (mp.isPlaying()){
				mp.pause();
			} else {
				mp.start();
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	

	private Runnable mUpdateSeekBar = new Runnable() {
		   public void run() {
			  // The runnable reposts itself, so updates keep running until removeCallbacks is
			  // called.
			  mSeekBar.setProgress((int) getPercentage(mp.getCurrentPosition(), mp.getDuration()));
			         mHandler.postDelayed(this, 100);
			      }
			   };

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		 // Stops the updates while the thumb is dragged, so the runnable can't move it back to the
		 // playback position.
		 mHandler.removeCallbacks(mUpdateSeekBar);
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateSeekBar);
		// Seeks to the dropped position first, then restarts the updates, so the first update
		// reads the new position.
		mp.seekTo(progressToTimer(seekBar.getProgress(), mp.getDuration()));
		updateSeekBar();
		
	}
	
	@Override
	 protected void onSaveInstanceState(Bundle outState) {
	  outState.putInt("currentSongPosition", mp.getCurrentPosition());
	  outState.putBoolean("togglePlay", wasPlaying);
	  super.onSaveInstanceState(outState);
	 }
	
	@Override
	protected void onPause() {
		super.onPause();
		// This must be read before pause(), because isPlaying is false afterwards.
		wasPlaying = mp.isPlaying();
		mp.pause();
		tgPlay.setChecked(false);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause has already paused the player, so on a return from the background the toggle
		// stays unchecked until the user presses it.
		if (mp != null && mp.isPlaying()){
			tgPlay.setChecked(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callbacks are removed before release, so the runnable can't query a released player.
		mHandler.removeCallbacks(mUpdateSeekBar);
		mp.release();
	}
	

}
