/*
 * onAttach keeps the hosting activity. onCreateView attaches the presenter and builds the view
 * through the hooks. onDestroy detaches the presenter, so callbacks arriving later find no view.
 * Subclasses only supply the presenter and the four hooks.
 */
package com.norvotia.fbwormmonitor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotia.fbwormmonitor.mvp.IView;

/**
 * The base of every fragment: the presenter is attached before the hooks run, which run in the
 * order setLayoutView, findViewById, setViewData, setClickEvent.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IView {
    protected Activity mActivity;
    protected P mPresenter;

    protected abstract P loadPresenter();

    public abstract View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findViewById(View rootView);

    public abstract void setViewData(View rootView);

    public abstract void setClickEvent(View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws. mActivity is set before
        // onCreateView runs, so every hook can use it.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null presenter is allowed: nothing is attached, and onDestroy skips the detach.
        mPresenter = loadPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        View rootView = setLayoutView(inflater, container, savedInstanceState);
        // Views are bound before setViewData writes into them, and click handlers are set last, on
        // views that already hold their data.
        findViewById(rootView);
        setViewData(rootView);
        setClickEvent(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // After detachView, getIView returns null, so a request finishing after destruction
            // does not touch this fragment.
            mPresenter.detachView();
        }
    }
}
