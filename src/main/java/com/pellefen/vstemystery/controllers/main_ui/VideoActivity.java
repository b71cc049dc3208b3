package com.pellefen.vstemystery.controllers.main_ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by the "videoPath" extra (a URL or a file path) full screen, and closes
 * when it ends. A video that cannot be played ends too, once its error message is confirmed.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoView videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		setContentView(videoView);

		String path = getIntent().getStringExtra("videoPath");
		if (path == null) {
			finish();
			return;
		}
		videoView.setVideoPath(path);
		videoView.start();
	}
}
