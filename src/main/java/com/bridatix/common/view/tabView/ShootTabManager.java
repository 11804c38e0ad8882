package com.bridatix.common.view.tabView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the tabs of a ShootTabView in a row, the selected one centred on the anchor point, and
 * moves them as the user drags or taps.
 */
public class ShootTabManager {

    /**
     * Told the index of the tab that became selected.
     */
    public interface OnSelectChangeListener {
        void onSelectChange(int index);
    }

    private static final float TAB_SPACE = 60;

    private final float centerX;
    private final float centerY;
    private final List<ShootTab> tabs = new ArrayList<>();
    private int selectedIndex = 0;
    private OnSelectChangeListener onSelectChangeListener;

    public ShootTabManager(int centerX, int centerY, View view) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * The first tab is centred on the anchor; each next one stands to the right of the last.
     */
    public void addTab(ShootTab tab) {
        RectF rect = tab.tabRectF;
        float left = tabs.isEmpty() ? centerX - rect.width() / 2
                : tabs.get(tabs.size() - 1).tabRectF.right + TAB_SPACE;
        rect.offsetTo(left, centerY - rect.height() / 2);
        tabs.add(tab);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    /**
     * Draws each tab's text in the paint's colour, the selected one in yellow.
     */
    public void showTabs(Canvas canvas, Paint paint) {
        int color = paint.getColor();
        for (int i = 0; i < tabs.size(); i++) {
            ShootTab tab = tabs.get(i);
            paint.setColor(i == selectedIndex ? Color.YELLOW : color);
            canvas.drawText(tab.content, tab.tabRectF.left, tab.tabRectF.bottom - tab.textBottom, paint);
        }
        paint.setColor(color);
    }

    /**
     * The index of the tab under the point, or -1 for none.
     */
    public int findClickTab(float x, float y) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabRectF.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public void offsetAll(float distanceX) {
        for (ShootTab tab : tabs) {
            tab.tabRectF.offset(distanceX, 0);
        }
    }

    /**
     * Centres the tab at index on the anchor and selects it.
     */
    public void offsetIndexTo(int index) {
        offsetAll(centerX - tabs.get(index).tabRectF.centerX());
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onSelectChangeListener != null) {
                onSelectChangeListener.onSelectChange(index);
            }
        }
    }

    /**
     * Snaps the tab nearest to the anchor into place.
     */
    public void adjustPosition() {
        int nearest = 0;
        for (int i = 1; i < tabs.size(); i++) {
            if (Math.abs(tabs.get(i).tabRectF.centerX() - centerX)
                    < Math.abs(tabs.get(nearest).tabRectF.centerX() - centerX)) {
                nearest = i;
            }
        }
        if (!tabs.isEmpty()) {
            offsetIndexTo(nearest);
        }
    }
}
