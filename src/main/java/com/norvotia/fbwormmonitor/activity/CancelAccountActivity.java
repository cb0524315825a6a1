/*
 * Shows the static account-cancellation layout with only a back button that closes the screen; it
 * has no presenter and loads no data.
 */
package com.norvotia.fbwormmonitor.activity;

import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;

public class CancelAccountActivity extends BaseActivity {

    private ImageView imgBack;

    @Override
    protected void initListener() {
        // imgBack comes from initView, which must therefore run before listeners are attached.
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
    }

    @Override
    protected void otherViewClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancel_account;
    }

    @Override
    protected void initData() {

    }

    /**
     * Returning null means this screen works without a presenter.
     */
    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }
}
