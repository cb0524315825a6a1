/*
 * goActivity passes the stream address and the device name as extras. initView finds the views and
 * attaches a MediaController, initData sets the title and calls play, and onDestroy stops playback
 * before the base class tears down. Subclasses keep the layout and play, override initData to
 * obtain an address another way, and can set tvTitle themselves.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.base.VideoBaseActivity;

/**
 * 视频直播：标题显示设备名称，播放器播放传入的直播地址（视频回放在此基础上先取摄像头配置）
 */
public class VideoPlayingActivity<P extends BasePresenter> extends VideoBaseActivity<P> {
    private ImageView imgBack;
    protected TextView tvTitle;
    private VideoView videoView;

    public static void goActivity(Activity activity, String url, String deviceName) {
        // Always starts this base class itself, never a subclass.
        Intent intent = new Intent(activity, VideoPlayingActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_playing;
    }

    @Override
    protected P loadPresenter() {
        // No presenter: live playback only needs the address from the intent.
        return null;
    }

    @Override
    protected void otherViewClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        videoView = (VideoView) findViewById(R.id.video_view);
        // The MediaController gives the user pause, play and seek controls over this VideoView.
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvTitle.setText(getIntent().getStringExtra("deviceName"));
        play(getIntent().getStringExtra("url"));
    }

    protected void play(String url) {
        // start right after setVideoURI is accepted by VideoView, which begins playing once the
        // stream is prepared.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player while the view still exists, before the base
        // onDestroy runs.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
