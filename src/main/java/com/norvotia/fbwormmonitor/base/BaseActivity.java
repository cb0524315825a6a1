package com.norvotia.fbwormmonitor.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * The base of every screen but the video ones. The lifecycle it needs (presenter attached before
 * initView, initListener and initData; the inflated root in view; clicks passed to otherViewClick;
 * ActivityCollector; the themeBlue status bar) is the one VideoBaseActivity already has.
 */
public abstract class BaseActivity<P extends BasePresenter> extends VideoBaseActivity<P> {

    /**
     * Hides, in this transaction, every fragment restored after the activity was recreated but
     * keep, so that a tab screen's first switch does not lay them under the one it shows.
     */
    protected void hideRestoredFragments(FragmentTransaction transaction, Fragment keep) {
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored != null && restored != keep) {
                transaction.hide(restored);
            }
        }
    }
}
