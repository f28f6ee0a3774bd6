/*
 * EditText helpers: setting text with the cursor at the end, hiding the soft keyboard, and
 * switching password masking.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class _EditTexts {

    /**
     * 设置文字, 光标移到末尾
     */
    public static void setText(EditText editText, CharSequence text) {
        // Null becomes empty text; the selection is then set to the text length so the cursor sits
        // after the last character.
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token; if no InputMethodManager is available nothing
        // happens.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示密码
     */
    public static void showPassword(EditText editText) {
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // Keeps the cursor at the end after the transformation switch; hidePassword does the same.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 隐藏密码
     */
    public static void hidePassword(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
