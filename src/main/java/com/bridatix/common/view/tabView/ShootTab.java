package com.bridatix.common.view.tabView;

import android.graphics.RectF;

/**
 * One tab of the strip: its text, where it stands, and the font's bottom below the baseline.
 */
public class ShootTab {
    public RectF tabRectF;
    public String content;
    public float textBottom;
}
