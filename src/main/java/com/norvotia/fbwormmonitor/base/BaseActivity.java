package com.norvotia.fbwormmonitor.base;

/**
 * The base of every screen but the video ones. The lifecycle it needs (presenter attached before
 * initView, initListener and initData; the inflated root in view; clicks passed to otherViewClick;
 * ActivityCollector; the themeBlue status bar) is the one VideoBaseActivity already has.
 */
public abstract class BaseActivity<P extends BasePresenter> extends VideoBaseActivity<P> {
}
