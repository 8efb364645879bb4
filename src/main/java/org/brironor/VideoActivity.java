/*
 * Plays one video file in a VideoView that fills the activity. It returns to the game when the
 * video ends or, when skipping is allowed, on a tap. The path and the flag arrive through static
 * fields rather than the intent. Returning finishes this activity and has the game activity
 * continue its root view.
 */
package org.brironor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the game's video full screen. GameActivity.startVideoActivity sets both fields before it
 * starts this activity; with bAllowSkip not 0 a tap skips the video.
 */
public class VideoActivity extends Activity {

	public static String mStrVideo;
	public static int bAllowSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				backToGame();
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting counts as a tap. Returning true consumes every touch,
				// including when skipping is off.
				if (bAllowSkip != 0 && event.getAction() == MotionEvent.ACTION_UP) {
					backToGame();
				}
				return true;
			}
		});
		videoView.setVideoPath(mStrVideo);
		videoView.start();
	}

	private void backToGame() {
		// Completion and a tap can both arrive. The isFinishing check lets continueRootView run
		// only once.
		if (!isFinishing()) {
			finish();
			GameActivity.s_GameActivity.continueRootView();
		}
	}
}
