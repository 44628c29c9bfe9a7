/*
 * A TextView holding one GrowingInfo and showing its value as decimal text. getGrowing returns the
 * same object, so a caller can change value and then refresh the text.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import d.w.b.c.c.GrowingInfo;

/** Shows the value of one GrowingInfo; null shows nothing. */
public class GrowingItemView extends TextView {
    private GrowingInfo growing;

    public GrowingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGrowing(GrowingInfo growing) {
        this.growing = growing;
        // Null is tested first because reading value from a null holder would throw.
        setText(growing == null ? "" : String.valueOf(growing.value));
    }

    public GrowingInfo getGrowing() {
        return growing;
    }
}
