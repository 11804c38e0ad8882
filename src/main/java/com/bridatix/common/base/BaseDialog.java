/*
 * Dialog with a shared theme whose layout and cancelable flag are set in the constructor.
 * setBottom and setCenter set the window gravity, size, dim and animation, and return this for
 * chaining. show registers the dialog with its BaseActivity so the activity can dismiss it on
 * destroy, and dismiss unregisters it. Showing first marks the window not focusable, applies
 * notch-aware immersive mode, and restores focusability afterwards.
 */
package com.bridatix.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bridatix.common.R;
import com.bridatix.common.util.NotchAdapter;

/**
 * 对话框基类
 */

public class BaseDialog extends Dialog {

    protected Activity mActivity;
    protected Resources resources;


    public BaseDialog(final Activity activity, boolean cancelFlag, int layoutId) {
        super(activity, R.style.CommonDialogTheme);//指定已经作好的样式
        mActivity = activity;
        resources = activity.getResources();
        //获取需要加载的布局
        setContentView(layoutId);
        //设置是否响应返回键
        setCancelable(cancelFlag);
    }

    /**
     * Width always matches the parent and height wraps the content. An amount outside 0..1, such
     * as -1, leaves the window's current dim unchanged.
     */
    public BaseDialog setBottom(float amount, boolean isAnim) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (amount >= 0 && amount <= 1) {
            window.setDimAmount(amount);
        }
        if (isAnim) {
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    public BaseDialog setBottom() {
        // Zero dim with the bottom slide animation.
        setBottom(0, true);
        return this;
    }

    public BaseDialog setCenter(float amount, boolean isAnim) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (amount >= 0 && amount <= 1) {
            window.setDimAmount(amount);
        }
        if (isAnim) {
            // The centered variants use the same animation style as bottom placement.
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    /**
     * width and height go straight to Window.setLayout, either as pixels or as LayoutParams
     * constants.
     */
    public BaseDialog setCenter(float amount, boolean isAnim, int width, int height) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, height);
        if (amount >= 0 && amount <= 1) {
            window.setDimAmount(amount);
        }
        if (isAnim) {
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    @Override
    public void show() {
        try {
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).addDialog(this);
            }
            //强行将其标志改为不可获取焦点，从而避免弹出键盘
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The dialog window gets the same bar treatment as the activity before it appears.
            if (NotchAdapter.getHasNotch()) {
                NotchAdapter.notchNoImmersive(getWindow());
            } else {
                NotchAdapter.fullScreenImmersiveStatusBar(getWindow());
            }
            // 显示对话框
            super.show();

            // Clearing the flag after showing lets views inside the dialog take focus again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Unregistering happens inside dismiss, which is why BaseActivity.onDestroy iterates
            // over a copy of its list.
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).removeDialog(this);
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
