package com.norvotia.fbwormmonitor.mvp;

/**
 * Model接口的基类，所有Model继承它
 * */
public interface IModel {
}
