// Stand-in for the TBS SDK's VideoActivity (action com.tencent.smtt.tbs.video.PLAY): plays extraData's videoUrl.
package com.tencent.smtt.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getBundleExtra("extraData").getString("videoUrl")));
        video.start();
    }
}
