/*
 * Draws a horizontal strip of text tabs with a small white dot below it, and lets the user drag
 * the strip or tap a tab. Labels collected by addTab are measured and handed to a ShootTabManager
 * on the first onDraw, once the view size is known. After that the manager draws the tabs and
 * receives the drag offsets. Touch handling passes horizontal movement to offsetAll, then on
 * release either calls offsetIndexTo for the tapped tab or calls adjustPosition, and redraws.
 */
package com.bridatix.common.view.tabView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShootTabView extends View {
    /**
     * Touch state for one gesture: the first down point, the latest point and the down time; up
     * and cancel reset the index, time, offset and tap flag, while the next down overwrites the
     * points.
     */
    float firstDownX;
    float firstDownY;
    float lastDownX;
    float lastDownY;
    float distanceX;
    long downTime;
    int downIndex;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> tabText = new ArrayList<>();
    private ShootTabManager shootTabManager;
    /**
     * Pixel gap used twice: the manager's centre line sits this far above mid-height, and the dot
     * is drawn this far above the bottom edge.
     */
    private int whitePoint = 20;
    private ShootTabManager.OnSelectChangeListener onSelectChangeListener;
    /**
     * Stays true while the gesture can still count as a tap; cleared when the down misses every
     * tab or the finger moves more than 20 px.
     */
    boolean click = true;

    public ShootTabView(Context context) {
        super(context);
    }

    public ShootTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShootTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only labels added before the first onDraw reach the manager, because tabInit runs only when
     * the manager is created.
     */
    public void addTab(String tabText) {
        this.tabText.add(tabText);
    }

    /**
     * Sizes the tab from its text at 50 px, from font top to font bottom, and stores
     * fontMetrics.bottom with it.
     */
    private void tabInit(String tabText) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        int textWidth = (int) paint.measureText(tabText);
        RectF textRect = new RectF(0, 0, textWidth, textHeight);

        ShootTab shootTab = new ShootTab();
        shootTab.tabRectF = textRect;
        shootTab.content = tabText;
        shootTab.textBottom = fontMetrics.bottom;

        shootTabManager.addTab(shootTab);
    }


    public void setOnSelectChangeListener(ShootTabManager.OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Created here because getWidth and getHeight are 0 before layout; the listener is passed
        // on at creation, so setOnSelectChangeListener has effect only if called before the first
        // draw.
        if (shootTabManager == null) {
            shootTabManager = new ShootTabManager(getWidth() / 2, getHeight() / 2 - whitePoint, this);
            for (int i = 0; i < tabText.size(); i++) {
                tabInit(tabText.get(i));
            }
            shootTabManager.setOnSelectChangeListener(onSelectChangeListener);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(46);
        paint.setStyle(Paint.Style.FILL);
        shootTabManager.showTabs(canvas, paint);


        // Same paint, now a 15 px round-capped stroke, so drawPoint renders a filled circle.
        paint.setStrokeWidth(15);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoint(getWidth() / 2, getHeight() - whitePoint, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstDownX = event.getX();
                firstDownY = event.getY();
                lastDownX = event.getX();
                lastDownY = event.getY();
                // The code treats -1 as a down outside every tab, which rules out a tap for this
                // gesture.
                downIndex = shootTabManager.findClickTab(lastDownX, lastDownY);
                if (downIndex == -1) {
                    click = false;
                }
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Any vertical drift over 20 px ends tap mode; horizontal drift over 20 px does so
                // only while tap mode is still on, which has the same effect.
                if ((click && Math.abs(firstDownX - event.getX()) > 20) ||
                        Math.abs(firstDownY - event.getY()) > 20) {
                    click = false;
                }
                // The offset is the change since the previous move event, not since the down, so
                // the manager receives small increments that add up to the whole drag.
                distanceX = event.getX() - lastDownX;
                shootTabManager.offsetAll(distanceX);
                invalidate();
                lastDownX = event.getX();
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs under 200 ms, no drift past 20 px and an up on the same tab index;
                // e.g. a down on tab 2 and an up 150 ms later a few px away on tab 2 calls
                // offsetIndexTo(2). Anything else goes to adjustPosition.
                if (System.currentTimeMillis() - downTime < 200
                        && click && downIndex == shootTabManager.findClickTab(event.getX(), event.getY())) {
                    shootTabManager.offsetIndexTo(downIndex);
                } else {
                    shootTabManager.adjustPosition();
                }
                invalidate();
                downIndex = -1;
                downTime = 0;
                distanceX = 0;
                click = true;
                break;
            // Cancel only clears state; it calls neither adjustPosition nor invalidate.
            case MotionEvent.ACTION_CANCEL:
                downIndex = -1;
                downTime = 0;
                distanceX = 0;
                click = true;
                break;
        }
        return true;
    }
}
