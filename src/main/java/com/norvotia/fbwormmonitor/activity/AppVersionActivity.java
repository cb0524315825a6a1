/*
 * Displays the app's version name, read once from SystemUtil while the views are set up, with a
 * back button that closes the screen.
 */
package com.norvotia.fbwormmonitor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.util.SystemUtil;

/**
 * APP版本
 */
public class AppVersionActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tv_version;

    @Override
    protected void initListener() {
        // imgBack comes from initView, so initView must run before the listener is attached.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version text is filled here in initView rather than in initData, as soon as the text
        // view has been found.
        tv_version.setText(SystemUtil.getVersionName(this));
    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_version;
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns null because nothing on this screen is fetched through a presenter.
     */
    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }
}
