/*
 * Plays the video whose address comes in the launching intent's "url" extra: the layout's
 * VideoView gets a MediaController for its play controls, is pointed at the parsed uri, and is
 * started once the view has loaded.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zaltarel.blue.framework.BaseActivity;
import com.stkj.xtools.Bind;

/**
 * Plays the video of the "url" extra, with the system play controls.
 */
public class ActivityPlayVideo extends BaseActivity {

    @Bind(id = R.id.video_view)
    VideoView mVideoView;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // start only marks playback as wanted; the VideoView begins playing once the uri is
        // prepared.
        mVideoView.start();
    }

    @Override
    public Context getCls() {
        return this;
    }
}
