/*
 * A Dialog that is created only through its nested Builder. The setters store the title, message,
 * button texts, listeners and cancel color. show() creates the dialog, fills the layout's views
 * and wires the buttons through bindButton. The buttons either dismiss the dialog or hand it and a
 * which-code to the listener, which must then dismiss it itself.
 */
package com.selsaza.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.R;

/**
 * 简单的提示对话框 (布局 lib_dialog_alert), 通过 Builder 创建
 * <pre>
 * new _AlertDialog.Builder(activity)
 *         .setTitle("提示")
 *         .setMessage("内容")
 *         .setOkButton("确定", listener)
 *         .show();
 * </pre>
 */
public class _AlertDialog extends Dialog {

    /**
     * The content view is set in the constructor, so findViewById in Builder.show can find the
     * layout's views right after construction.
     */
    private _AlertDialog(Context context) {
        super(context, R.style.lib_dialog_NoTitle);
        setContentView(R.layout.lib_dialog_alert);
    }

    /**
     * Holds the settings until show(). Each show() call builds a fresh dialog from the current
     * values.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private CharSequence okText;
        private OnClickListener okListener;
        private CharSequence cancelText;
        private OnClickListener cancelListener;
        /**
         * Boxed so that null can mean "keep the layout's own color".
         */
        private Integer cancelTextColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 确定按钮, 点击后不会自动关闭, 需要在 listener 中 dismiss; listener 为空时点击关闭
         */
        public Builder setOkButton(CharSequence text, OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        /**
         * 取消按钮, 不设置时不显示
         */
        public Builder setCancelButton(CharSequence text, OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            this.cancelTextColor = color;
            return this;
        }

        /**
         * The layout must contain views with android.R.id title, message, button1 and button2. A
         * missing one makes the matching findViewById return null and the setter calls fail.
         */
        public _AlertDialog show() {
            final _AlertDialog dialog = new _AlertDialog(context);
            dialog.setCancelable(cancelable);
            TextView tvTitle = dialog.findViewById(android.R.id.title);
            TextView tvMessage = dialog.findViewById(android.R.id.message);
            TextView tvOk = dialog.findViewById(android.R.id.button1);
            TextView tvCancel = dialog.findViewById(android.R.id.button2);
            // TextUtils.isEmpty covers both null and "", so an empty title hides the title view.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            tvMessage.setText(message);
            // A null okText keeps the button text from the layout. The OK button is always shown
            // and bound.
            if (okText != null) tvOk.setText(okText);
            bindButton(dialog, tvOk, okListener, DialogInterface.BUTTON_POSITIVE);
            // The cancel button appears only when a text was given. A listener set without text
            // leaves the button hidden.
            if (cancelText == null) {
                tvCancel.setVisibility(View.GONE);
            } else {
                tvCancel.setText(cancelText);
                if (cancelTextColor != null) tvCancel.setTextColor(cancelTextColor);
                bindButton(dialog, tvCancel, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.show();
            return dialog;
        }

        /**
         * With no listener, a click simply dismisses the dialog. Otherwise the listener gets the
         * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and decides whether to dismiss.
         */
        private static void bindButton(final Dialog dialog, TextView button, final OnClickListener listener, final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
