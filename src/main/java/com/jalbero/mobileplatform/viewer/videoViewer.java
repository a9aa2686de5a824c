/*
 * Plays the video whose URI arrives in the "Path" intent extra, locked to landscape with a
 * standard media controller. Playback is tied to the lifecycle: onStart loads the URI and starts,
 * onPause records the position and stops, and onResume seeks back to that position. Because
 * Android calls onStart before onResume, the video is reloaded before the seek. The window is
 * marked secure when PlatformApp.loginCount is 0.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

/**
 * 视频文件查看
 */
public class videoViewer extends Activity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	private MediaController mediaController;
	private VideoView videoView;
	private Uri videoUri;
	/**
	 * -1 means no position is waiting to be restored.
	 */
	private int savedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);
		if (PlatformApp.loginCount == 0) {
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		videoView = (VideoView) findViewById(R.id.videoview);
		String url = getIntent().getStringExtra("Path");
		// Uri.parse throws on null, so the launching intent must carry the "Path" extra.
		videoUri = Uri.parse(url);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
	}

	@Override
	public void onPause() {
		savedPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (savedPosition >= 0) {
			videoView.seekTo(savedPosition);
			// The saved position is cleared after one use, so a later resume without a pause does
			// not seek again.
			savedPosition = -1;
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// The URI is set again on every start, because onPause released playback with
		// stopPlayback.
		videoView.setVideoURI(videoUri);
		videoView.start();
		super.onStart();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

}
