/*
 * Polled to ask whether ongoing work has been cancelled and should stop.
 */
package com.selsaza.core.interfaces;

/**
 * 轮询是否已取消
 */
public interface ICancel {

    boolean isCancel();
}
