/*
 * Provides a base screen for video pages that links a presenter to its view and handles shared
 * window behaviour. onCreate runs a fixed sequence: register with ActivityCollector, inflate the
 * subclass layout, tint the status bar, load and attach the presenter, call initView, initListener
 * and initData in that order, and finally register with the application object. A press outside
 * the focused EditText closes the soft keyboard. onDestroy detaches the presenter and unregisters
 * from ActivityCollector.
 */
package com.norvotia.fbwormmonitor.base;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.mvp.IView;
import com.norvotia.fbwormmonitor.util.ActivityCollector;
import com.norvotia.fbwormmonitor.util.LogUtils;
import com.norvotia.fbwormmonitor.util.StatusBarUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;

/**
 * @Description: 视频基类  不处理ui差异化
 */
public abstract class VideoBaseActivity<P extends BasePresenter> extends AppCompatActivity implements IView, View.OnClickListener {
    protected P mPresenter;
    protected View view;
    /**
     * Assigned only at the end of onCreate, so it is still null inside initView, initListener and
     * initData unless a subclass sets it.
     */
    protected WormApplication application;

    protected abstract int getLayoutId();

    protected abstract P loadPresenter();

    protected abstract void otherViewClick(View v);

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initListener();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(getView());
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.themeBlue));
        // The presenter is loaded and attached before the init hooks run, so subclass setup code
        // can already call it; a null result is allowed.
        mPresenter = loadPresenter();
        initCommonData();
        initView();
        initListener();
        initData();

        if (application == null) {

            application = (WormApplication) getApplicationContext();
        }
        application.addActivity(this);
    }

    private void initCommonData() {
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }
    public View getView() {
        view = View.inflate(VideoBaseActivity.this, getLayoutId(), null);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        otherViewClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomMenu() {
        // Versions 12 to 18 can only hide the navigation bar, which reappears on the next touch;
        // from 19 the immersive-sticky flag keeps the bars hidden and a swipe shows them briefly.
        // Version 11 and below is left unchanged.
        if (android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);//隐藏导航栏以及虚拟按钮
        }
    }

    //点击空白处隐藏虚拟键盘
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is checked, so moves and releases never hide the keyboard; the
        // event is always passed to super so normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The bounds are strict: for an EditText at left 100 with width 200, right
     * is 300, so a touch at x 300 counts as outside and hides the keyboard.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void toast(String str) {
        ToastUtil.setToast(str);
    }

    /**
     * The int is a string resource id resolved by Toast.makeText, unlike the String overload,
     * which goes through ToastUtil.
     */
    public void toast(int str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void LogE(String str) {
        LogUtils.e(getClass(), str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.detachView();
        }
        ActivityCollector.removeActivity(this);
    }
}
