/*
 * PopupWindow tied to an Activity, with soft input set to adjust nothing. Helpers set touch and
 * focus behaviour and a color background. The bottom and right show methods pick an animation,
 * display the popup, and register it with a BaseActivity so it is dismissed on destroy. handler
 * forwards messages to afterCompletionExecute, and dismiss clears any that are pending.
 */
package com.bridatix.common.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bridatix.common.R;

public class BasePopupWindow extends PopupWindow {

    protected Activity activity;

    public BasePopupWindow(View contentView, int width, int height, Activity context) {
        super(contentView, width, height);
        this.activity = context;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Always touchable and never focusable, while enable decides outside touchability.
     */
    public void cancelEnable(boolean enable) {
        this.setTouchable(true);
        this.setFocusable(false);
        this.setOutsideTouchable(enable);
    }

    public void cancelEnable(boolean cancelEnable, boolean touchEnable) {
        this.setTouchable(true);
        this.setFocusable(touchEnable);
        this.setOutsideTouchable(cancelEnable);
    }

    /**
     * -1 means keep the current background. As an ARGB int, -1 is 0xFFFFFFFF, so opaque white
     * cannot be set through this method.
     */
    public void setBackgroundStyle(int color) {
        if (color != -1)
            this.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * 底部弹出
     */
    public void setBottomPopup(View root) {
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
        // Registration happens only after showAtLocation returns.
        if(activity != null && activity instanceof BaseActivity){
            ((BaseActivity)activity).addPopupWindow(this);
        }
    }

    /**
     * 右侧弹出
     */
    public void setRightPopup(View root) {
        setAnimationStyle(R.style.CommonRightAnim);
        showAtLocation(root, Gravity.RIGHT, 0, 0);
        if(activity != null && activity instanceof BaseActivity){
            ((BaseActivity) activity).addPopupWindow(this);
        }
    }

    /**
     * 底部偏移弹出
     */
    public void setClippingBottomPopup(View root, int offset) {
        // With clipping off, the offset can push the popup past the screen edge. This variant does
        // not register with the activity.
        setClippingEnabled(false);
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        showAtLocation(root, Gravity.BOTTOM, 0, offset);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing happens after super.dismiss, so queued messages never reach
        // afterCompletionExecute after dismissal.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            afterCompletionExecute(msg);
        }
    };

    /**
     * A no-op hook for subclasses to handle messages posted to handler.
     */
    public void afterCompletionExecute(Message msg) {
    }
}
