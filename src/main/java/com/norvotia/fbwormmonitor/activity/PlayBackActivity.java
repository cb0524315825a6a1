package com.norvotia.fbwormmonitor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.VideoBaseActivity;
import com.norvotia.fbwormmonitor.bean.CameraConfigBean;
import com.norvotia.fbwormmonitor.contract.CameraConfigContract;
import com.norvotia.fbwormmonitor.presenter.CameraConfigPresenter;

/**
 * 视频回放：先按设备地址取摄像头配置，再播放其httpUrl（为空时用rtmpUrl）
 */
public class PlayBackActivity extends VideoBaseActivity<CameraConfigPresenter> implements CameraConfigContract.CameraConfigView {
    private ImageView imgBack;
    private VideoView videoView;

    public static void startPlayBackActivity(Context context, String deviceAddr) {
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra("deviceAddr", deviceAddr);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_back;
    }

    @Override
    protected CameraConfigPresenter loadPresenter() {
        return new CameraConfigPresenter();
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
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPresenter.getCameraConfig(getIntent().getStringExtra("deviceAddr"));
    }

    @Override
    public void cameraSuccess(CameraConfigBean cameraConfigBean) {
        String url = TextUtils.isEmpty(cameraConfigBean.getHttpUrl()) ? cameraConfigBean.getRtmpUrl() : cameraConfigBean.getHttpUrl();
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    public void cameraFail(String s) {
        toast(s);
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
