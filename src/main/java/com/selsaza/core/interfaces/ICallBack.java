/*
 * A single callback that carries an int type code and an untyped payload, which the receiver
 * interprets according to the type.
 */
package com.selsaza.core.interfaces;

/**
 * 通用回调
 */
public interface ICallBack {

    void callBack(int type, Object data);
}
