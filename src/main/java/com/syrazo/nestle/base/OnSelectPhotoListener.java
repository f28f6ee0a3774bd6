package com.syrazo.nestle.base;

import java.util.List;

/**
 * 选择图片的结果回调
 * <p>
 * 用 Java 声明: 子类可用 List<String> 或 MutableList<String> 重写
 */
public interface OnSelectPhotoListener {

    default void onSelectPhotoForResult(List<String> filePath) {
    }
}
