/*
 * Plays one video file full screen, using the path and title passed as intent extras, with a
 * MediaController for playback and custom overlays for volume, brightness and the title. The
 * volume bar drives STREAM_MUSIC through AudioManager, and the brightness bar sets the window's
 * screenBrightness. A Handler runnable hides the overlays 3 seconds after the last user
 * interaction. onUserInteraction reposts that runnable each time. Playback position, play state,
 * the muted volume and brightness are carried across recreation in the instance state bundle.
 */
package es.quadador.pixplayer.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import es.quadador.pixplayer.R;

public class VideoPlayerActivity extends AppCompatActivity {

	private String filename;
	private VideoView videoView;
	private MediaController mediaController;
	private int position = 0;
	private boolean isPlaying=false;
	private LinearLayout volume,brightness;
	private ImageView btnVolume,btnVolume_Off,backButton;
	private SeekBar mAudioVolume,mBrightness;
	private RelativeLayout titleLayout;
	private TextView title;
	private AudioManager mAudioManager;
	private Handler handler;
	private Runnable hideControlsRunnable;
	/**
	 * Stream volume captured when the mute button is pressed, and restored by the unmute button.
	 */
	private int oldVolume;
	/**
	 * Window brightness as a fraction from 0.0 to 1.0, derived from the brightness bar's 0–100
	 * progress.
	 */
	private float BackLightValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// Path handed straight to VideoView.setVideoPath below.
		filename = bundle.getString("videofilename");
		String strVideoname = bundle.getString("video_name");

		//Full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_player);
		mAudioVolume = (SeekBar) findViewById(R.id.volume);
		mBrightness = (SeekBar) findViewById(R.id.brightness);
		btnVolume = (ImageView) findViewById(R.id.volume_full);
		btnVolume_Off = (ImageView) findViewById(R.id.volume_off_full);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Max equals the stream's max volume, so each progress step is one stream volume step.
		mAudioVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mAudioVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// No listener is registered yet, so this only positions the thumb at full; the window
		// brightness is untouched until the bar moves.
		mBrightness.setProgress(100);
		mBrightness.setMax(100);
		volume = (LinearLayout) findViewById(R.id.VolumeLayout);
		backButton = (ImageView) findViewById(R.id.back);
		brightness = (LinearLayout) findViewById(R.id.BrightnessLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		title = (TextView) findViewById(R.id.titulo);
		title.setText(strVideoname);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setVideoPath(filename);

		//Player GUI
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);

		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.start();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnVolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVolume.setVisibility(View.GONE);
				btnVolume_Off.setVisibility(View.VISIBLE);
				// Volume is read before the bar is set to 0, because setProgress(0) fires
				// onProgressChanged, which sets the stream itself to 0.
				oldVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioVolume.setProgress(0);
			}
		});
		btnVolume_Off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVolume.setVisibility(View.VISIBLE);
				btnVolume_Off.setVisibility(View.GONE);
				// A saved volume of 0 falls back to 5 so unmuting is audible; setProgress clamps 5
				// to the bar's max if the stream allows fewer steps.
				if(oldVolume!=0){
					mAudioVolume.setProgress(oldVolume);
				}else{
					mAudioVolume.setProgress(5);

				}
			}
		});

		mAudioVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for user drags and for code calls to setProgress alike. ADJUST_SAME
				// with FLAG_SHOW_UI leaves the level unchanged and only shows the system volume
				// panel.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				if(progress==0){
					btnVolume.setVisibility(View.GONE);
					btnVolume_Off.setVisibility(View.VISIBLE);
				}else{
					btnVolume.setVisibility(View.VISIBLE);
					btnVolume_Off.setVisibility(View.GONE);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		mBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 40 gives 0.4f and progress 0 gives 0.0f, and the value is
				// written back through the window attributes.
				BackLightValue= progress/100.0f;
				WindowManager.LayoutParams layout = getWindow().getAttributes();
				layout.screenBrightness = BackLightValue;
				getWindow().setAttributes(layout);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		handler = new Handler();
		// Hides only the three custom overlays; the MediaController has its own show and hide
		// calls.
		hideControlsRunnable = new Runnable() {
			@Override
			public void run() {
				brightness.setVisibility(View.GONE);
				volume.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);

			}
		};
		startHandler();
	}

	public void stopHandler() {
		handler.removeCallbacks(hideControlsRunnable);
	}

	public void startHandler() {
		// Posts a hide 3000 ms from now; stopHandler removes any pending one.
		handler.postDelayed(hideControlsRunnable, 3000);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Position and play state are read before pause(), since after pausing isPlaying() would
		// report false.
		savedInstanceState.putInt("Position", videoView.getCurrentPosition());
		savedInstanceState.putInt("OldVolume",oldVolume);
		savedInstanceState.putFloat("OldBrightness",BackLightValue);
		savedInstanceState.putBoolean("isPlaying",videoView.isPlaying());
		videoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		position = savedInstanceState.getInt("Position");
		isPlaying=savedInstanceState.getBoolean("isPlaying");
		oldVolume=savedInstanceState.getInt("OldVolume");
		BackLightValue=savedInstanceState.getFloat("OldBrightness");
		// Seeks to the saved position, then pauses or resumes according to the saved play state.
		videoView.seekTo(position);
		if(!isPlaying){
			videoView.pause();
		}else {
			videoView.resume();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the controller is showing, show(0) keeps it up with no timeout and the overlays
		// appear. Otherwise the controller and overlays are hidden. Returning false leaves the
		// touch unconsumed.
		if (mediaController.isShown()) {
			mediaController.show(0);
			brightness.setVisibility(View.VISIBLE);
			volume.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			mediaController.hide();
			brightness.setVisibility(View.GONE);
			volume.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mAudioManager != null) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					// The bar is synced to the new stream level; this fires onProgressChanged,
					// which writes the same level back and updates the mute icons.
					mAudioVolume.setProgress(mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC));

				}
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Lower the volume
				if (mAudioManager != null) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					mAudioVolume.setProgress(mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC));

				}

				handled = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = true;
				break;
			// Other keys return false and get no handling here.
			default:
				break;
		}
		return handled;
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Removing before posting keeps at most one hide queued, so every interaction restarts the
		// 3-second countdown.
		stopHandler(); // stop first and then start
		startHandler();
	}
	/**
	 * These lifecycle overrides only delegate to super; in this class, pausing happens only in
	 * onSaveInstanceState and onRestoreInstanceState.
	 */
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

}
