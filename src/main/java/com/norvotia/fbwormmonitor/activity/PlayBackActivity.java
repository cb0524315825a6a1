/*
 * startPlayBackActivity puts the device address in the intent. initData hands it to
 * CameraConfigPresenter, whose answer comes back through cameraSuccess or cameraFail. Success
 * plays one of the configured URLs through the inherited play method; failure shows the message as
 * a toast. The url and deviceName extras of the live screen are not used here, and the title is a
 * fixed string.
 */
package com.norvotia.fbwormmonitor.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.bean.CameraConfigBean;
import com.norvotia.fbwormmonitor.contract.CameraConfigContract;
import com.norvotia.fbwormmonitor.presenter.CameraConfigPresenter;

/**
 * 视频回放：先按设备地址取摄像头配置，再播放其httpUrl（为空时用rtmpUrl）
 */
public class PlayBackActivity extends VideoPlayingActivity<CameraConfigPresenter> implements CameraConfigContract.CameraConfigView {

    public static void startPlayBackActivity(Context context, String deviceAddr) {
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra("deviceAddr", deviceAddr);
        context.startActivity(intent);
    }

    @Override
    protected CameraConfigPresenter loadPresenter() {
        return new CameraConfigPresenter();
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.video_playback);
        // The presenter receives the address exactly as stored in the intent.
        mPresenter.getCameraConfig(getIntent().getStringExtra("deviceAddr"));
    }

    @Override
    public void cameraSuccess(CameraConfigBean cameraConfigBean) {
        // httpUrl wins when it is non-empty. A null or empty httpUrl falls back to rtmpUrl.
        play(TextUtils.isEmpty(cameraConfigBean.getHttpUrl()) ? cameraConfigBean.getRtmpUrl() : cameraConfigBean.getHttpUrl());
    }

    @Override
    public void cameraFail(String s) {
        toast(s);
    }
}
