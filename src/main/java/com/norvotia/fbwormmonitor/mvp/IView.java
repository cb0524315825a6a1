package com.norvotia.fbwormmonitor.mvp;

/**
 * View接口的基类
 * */
public interface IView {


}
