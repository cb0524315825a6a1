/*
 * Declares the presenter lifecycle: attach a view of type V, read it back through getIView, and
 * detach it.
 */
package com.norvotia.fbwormmonitor.mvp;

public interface IPresenter<V extends IView> {
    void attachView(V view);
    IView getIView();
    void detachView();
}
