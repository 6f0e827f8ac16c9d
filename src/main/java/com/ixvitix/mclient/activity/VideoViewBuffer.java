/*
 * Plays the video path given in the intent and hides the buffering view once the player is
 * prepared.
 */
package com.ixvitix.mclient.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放extra "vidioPath"的视频，准备好之前显示缓冲提示
 */
public class VideoViewBuffer extends ActivityBase {

	private VideoView videoView;
	private View bufferView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videobuffer);
		videoView = (VideoView) findViewById(R.id.surface_view);
		bufferView = findViewById(R.id.buffer);
		videoView.setMediaController(new MediaController(this));
		// The listener is registered before setVideoPath so it is in place when preparation
		// completes, and playback starts only at that point.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				bufferView.setVisibility(View.GONE);
				videoView.start();
			}
		});
		// The intent must carry extras containing "vidioPath", because getExtras() returns null
		// when there are none.
		videoView.setVideoPath(getIntent().getExtras().getString("vidioPath"));
		videoView.requestFocus();
	}
}
