/*
 * attachView, getIView and detachView share a single weak reference to the view. Subclasses supply
 * the model map methods.
 */
package com.norvotia.fbwormmonitor.base;

import com.norvotia.fbwormmonitor.mvp.IModel;
import com.norvotia.fbwormmonitor.mvp.IPresenter;
import com.norvotia.fbwormmonitor.mvp.IView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the view weakly; after detachView, getIView returns null and the presenters skip their
 * callbacks.
 */
public abstract class BasePresenter<V extends IView> implements IPresenter<V> {
    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        // The weak reference does not keep the view alive. getIView can return null once the view
        // is collected, even without detachView.
        viewRef = new WeakReference<>(view);
    }

    @Override
    public V getIView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void detachView() {
        // The null check makes a second detach, or a detach before any attach, do nothing.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public abstract HashMap<String, IModel> getModelMap();

    public abstract HashMap<String, IModel> loadModelMap(IModel... models);
}
