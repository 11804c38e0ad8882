/*
 * Base screen that inflates the layout passed to its constructor, creates the toast and loading
 * helpers, requests the manifest permissions, binds views with ButterKnife, and then calls the
 * subclass hooks getIntentData and initView, in that order. When it is attached to its window, it
 * applies notch-aware immersive mode and reapplies it each time the system UI visibility changes.
 * BaseDialog and BasePopupWindow register themselves in its dialog and popup lists. On destroy it
 * drops pending handler messages, dismisses what is still registered, and cleans up the toast
 * helper. Messages sent to mHandler are routed to initHandler.
 */
package com.bridatix.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bridatix.common.R;
import com.bridatix.common.util.LoadingUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    protected BaseActivity activity = this;

    public LocalMediaLoader getLocalMediaLoader() {
        return localMediaLoader;
    }


    protected LocalMediaLoader localMediaLoader;
    /**
     * Created lazily on the first add and null until then, so every reader checks for null first.
     */
    private List<PopupWindow> popupWindows;
    private List<Dialog> dialogList;

    /**
     * Both constructors overwrite this, so onCreate never inflates the -1 default.
     */
    protected int mLayoutResID = -1;

    protected boolean mNeedFinishApp = false;
    protected Message message;
    // ToastUtil类
    public ToastUtil toastUtil;
    public LoadingUtil loadingUtil;
    /**
     * Written only by the permission callbacks in testPermission.
     */
    private boolean isPermissionOk = false;

    public BaseActivity(int layoutResID) {
        mLayoutResID = layoutResID;
    }

    public BaseActivity(int layoutResID, boolean needFinishApp) {
        mLayoutResID = layoutResID;
        this.mNeedFinishApp = needFinishApp;
    }

    /**
     * 处理Message
     *
     * @param msg
     */
    protected void initHandler(Message msg) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // NotchAdapter is initialised before initImmersive, which reads getHasNotch.
        NotchAdapter.initAdapter(this);
        initImmersive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ButterKnife.bind, which looks up views in it.
        setContentView(mLayoutResID);
        // toastUtil is created before testPermission because its denial callback uses it to show a
        // warning.
        toastUtil = new ToastUtil(getApplicationContext());
        loadingUtil = new LoadingUtil(this);
        localMediaLoader = LocalMediaLoader.getInstance(this);
        testPermission();
        ButterKnife.bind(this);
        // The hooks run after binding, so bound fields are already set inside them, and intent
        // data is read before initView uses it.
        getIntentData();
        initView();
        // ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }

    /**
     * 自定义信息，在隐藏菜单触发，各个界面可不覆盖逻辑
     **/
    protected void customImmersive() {
    }


    /**
     * Returning false skips immersive setup entirely, including the visibility listener.
     */
    protected boolean setEnableImmersive() {
        return true;
    }

    /**
     * 初始化隐藏菜单，有需要可覆盖
     **/
    private void initImmersive() {
        if (!setEnableImmersive()) {
            return;
        }
        if (NotchAdapter.getHasNotch()) {
            NotchAdapter.notchNoImmersive(getWindow());
        } else {
            NotchAdapter.fullScreenImmersiveStatusBar(getWindow());
        }
        customImmersive();
        // Reapplies the same mode whenever the system bars change visibility, then runs
        // customImmersive again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (NotchAdapter.getHasNotch()) {
                    NotchAdapter.notchNoImmersive(getWindow());
                } else {
                    NotchAdapter.fullScreenImmersiveStatusBar(getWindow());

                }
                customImmersive();
            }
        });
    }

    /**
     * Called by BaseDialog.show, and ignored once the activity is finishing.
     */
    public void addDialog(Dialog dialog) {
        try {
            if (!isFinishing()) {//保证Activity 不是finishing
                if (null == dialogList) {
                    dialogList = new ArrayList<>();
                }
                dialogList.add(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entries are never removed here, and onDestroy dismisses every non-null entry.
     */
    public void addPopupWindow(PopupWindow popupWindow) {
        if (popupWindows == null) {
            popupWindows = new ArrayList<>();
        }

        popupWindows.add(popupWindow);
    }

    /**
     * Called by BaseDialog.dismiss, and a no-op before the first dialog is added.
     */
    public void removeDialog(Dialog dialog) {
        try {
            if (null != dialogList) {
                dialogList.remove(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mHandler != null) {
            // Passing null removes every pending callback and message, so initHandler is not
            // reached after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (dialogList != null && dialogList.size() != 0) {
            // 遍历副本，BaseDialog.dismiss() 会从 dialogList 中移除自身
            for (Dialog dialog : new ArrayList<>(dialogList)) {
                dialog.dismiss();
            }
        }

        if (popupWindows != null && popupWindows.size() != 0) {
            for (PopupWindow popupWindow : popupWindows) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }

        if (toastUtil != null) {
            toastUtil.clean();
        }
    }


    /**
     * Has no Looper argument, so it binds to the thread that constructs the activity. Exceptions
     * from initHandler are printed and swallowed.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                initHandler(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 初始化界面
     */
    public void initView() {
    }

    /**
     * 获取Intent数据
     */
    public void getIntentData() {
    }

    /**
     * A full grant sets isPermissionOk to true. Each denied permission resets it to false and
     * shows the permission_warning string as a long toast.
     */
    private void testPermission() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                isPermissionOk = true;
            }

            @Override
            public void onDenied(String permission) {
                isPermissionOk = false;
                String warn = getResources().getString(R.string.permission_warning);
                toastUtil.toastLongShow(warn);
            }
        });
    }
}
