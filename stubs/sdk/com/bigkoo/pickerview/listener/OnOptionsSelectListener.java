/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no package registry serves.
 * Only the members widget/dialog/AddressSelectDialog*.kt use: a dialog with up to three linked
 * option columns that calls back the chosen indexes.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
