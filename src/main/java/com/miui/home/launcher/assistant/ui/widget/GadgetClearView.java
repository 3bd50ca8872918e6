/*
 * Runs a memory-clean button inside a card: it shows used memory in MB as a circular progress bar
 * and a percentage label. A click starts a worker thread that runs the clean selected by the
 * button id, animates the bar down to zero and back up to the new used value, then reports the
 * amount freed in a toast. The worker reports each step and the toast as messages to a Handler
 * bound to the thread that built this object, which updates the bar and label. isCleaning blocks a
 * second worker until the toast message is handled.
 */
package com.miui.home.launcher.assistant.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.lang.reflect.Method;

import miui.util.HardwareInfo;

public class GadgetClearView{

    private static final String TAG = "GadgetClearView";
    /**
     * This id selects the task-clear broadcast and its foreground drawable; the power id selects
     * the reflective deep clean.
     */
    public static final String GADGET_CLEAR_ID = "131";
    public static final String GADGET_POWER_CLEAR_ID = "132";

    private Context mContext;
    private int mTotalMemory;
    private int mUsedMemory;
    private CircleProgressBar mClearProgressBar;
    private TextView mParentTv;
    private Message mMessage;
    /**
     * Static so the themed background is loaded once for all instances; clearCached makes the next
     * bind load it again.
     */
    private static Drawable mBgCached;
    private String mButtonId;
    private String mCleanOK;
    private String mCleanProgress;
    private boolean isCleaning = false;
    /**
     * Negative so it cannot clash with progress values, which stay at zero or above.
     */
    private static final int MESSAGE_WHAT_TOAST = -100;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if(what == MESSAGE_WHAT_TOAST){
                Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
                isCleaning = false;
            }else{
                // Any other what is a progress value in MB.
                mClearProgressBar.setProgress(what);
                refreshLabel();
            }
        };
    };

    public static void clearCached(){
        mBgCached = null;
    }

    public GadgetClearView(Context context, FunctionLaunch entity, View view)
    {
        mContext = context;
        mCleanOK = mContext.getResources().getString(285671564);
        mCleanProgress = mContext.getResources().getString(285671563);
        bindClearView(entity, view);
        bindData();
    }

    public void bindClearView(FunctionLaunch entity, View view)
    {
        View foreView = view.findViewById(R.id.fore);
        if(mBgCached == null){
            mBgCached = Util.getThemeStyleFromId(mContext, R.drawable.gadget_clear_button_bg);
        }
        mClearProgressBar = (CircleProgressBar) view.findViewById(R.id.bar);
        mClearProgressBar.setBackground(mBgCached);
        mButtonId = entity.getId();
        Resources res = mContext.getResources();
        // Other ids keep the existing foreground, and a click then runs no clean, though the bar
        // still animates.
        if(GADGET_CLEAR_ID.equals(mButtonId)){
            foreView.setBackground(res.getDrawable(R.drawable.gadget_clear_button_fore_normal));
        }else if(GADGET_POWER_CLEAR_ID.equals(mButtonId)){
            foreView.setBackground(res.getDrawable(R.drawable.gadget_power_clear_fore_normal));
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isCleaning is set here, before the worker starts, and cleared only when the
                // result toast is handled.
                if(isCleaning == false){
                    isCleaning = true;
                    Runnable run = new GadgetClearRunnable();
                    Thread t = new Thread(run);
                    t.start();
                }
            }
        });

        String name = StringUtil.getStringResource(mContext, entity.getName());
        TextView tv = (TextView)view.findViewById(R.id.name);
        tv.setText(name);
        mParentTv = (TextView)view.findViewById(R.id.parent);
    }

    private void bindData()
    {
        // Dividing by 1048576 converts bytes to MB; with max set to total memory, progress is used
        // memory in MB.
        mTotalMemory = (int) (HardwareInfo.getTotalPhysicalMemory() / 1048576L);
        mClearProgressBar.setMax(mTotalMemory);
        int freeMemory = getFreeMemory();
        mUsedMemory = mTotalMemory - freeMemory;
        mClearProgressBar.setProgress(mUsedMemory);
        refreshLabel();
    }

    private class GadgetClearRunnable implements Runnable
    {
        public void run()
        {
            isCleaning = true;
            mMessage = handler.obtainMessage();
            int preUsedMemory = mClearProgressBar.getProgress();

            if(GADGET_CLEAR_ID.equals(mButtonId)) {
                execClear();
            }else if(GADGET_POWER_CLEAR_ID.equals(mButtonId)) {
                execPowerClear();
            }
            // Example: 1234 MB used gives 123 steps of -10, ending at 4. The rise then goes up
            // from 0 in steps of 10, so 987 MB used gives 98 steps ending at 980.
            refreshProgress(preUsedMemory, 0, -10);
            int freeMemory = getFreeMemory();
            int currUsedMemory = mTotalMemory - freeMemory;
            refreshProgress(0, currUsedMemory, 10);

            // Zero or negative means nothing measurable was freed, so the toast shows the plain
            // done text.
            int offset = preUsedMemory - currUsedMemory;
            showTipToast(offset, freeMemory);
        }
    }

    private void refreshProgress(int fromProgress, int toProgress, int diff)
    {
        // Integer division drops any remainder under 10, so the bar can end up to 9 MB short of
        // the target.
        int len = Math.abs(toProgress - fromProgress) / 10;
        for(int i=0; i<len; i++){
            fromProgress += diff;
            try {
                mMessage.what = fromProgress;
                handler.sendEmptyMessage(mMessage.what);
                // The 1 ms sleep paces the steps so the bar visibly moves.
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                PALog.e(TAG, "InterruptedException", e);
                // An interrupt ends the animation early; run still goes on to the toast.
                break;
            }
        }
    }

    private void refreshLabel()
    {
        // Integer math truncates: 3001 of 6000 shows 50%.
        int percent = mClearProgressBar.getProgress() * 100 / mClearProgressBar.getMax();
        mParentTv.setText(percent + "%");
    }

    private void showTipToast(int offset, int freeMemory)
    {
        String msg;
        if (offset > 0) {
            // mCleanProgress is a format string that takes the freed amount and then the free
            // amount.
            msg = String.format(mCleanProgress, getFormatedMemory(offset, false),
                    getFormatedMemory(freeMemory, false));
        } else {
            msg = mCleanOK;
        }
        Message message = handler.obtainMessage();
        message.what = MESSAGE_WHAT_TOAST;
        message.obj = msg;
        handler.sendMessage(message);
    }

    private void execClear()
    {
        Intent i = new Intent("com.android.systemui.taskmanager.Clear");
        // sendBroadcast returns at once, so the free memory read afterwards may not yet reflect
        // the clean.
        mContext.sendBroadcast(i);
    }

    private void execPowerClear()
    {
        try {
            Class<?> clazz = Class.forName("com.miui.whetstone.WhetstoneManager");
            Class<?> config = Class.forName("com.miui.whetstone.WhetstoneConfig");
            Method m = clazz.getDeclaredMethod("deepClean", config);
            // Called as a static method with a null config argument; any failure to find or call
            // it is logged and the clean is skipped.
            m.invoke(clazz, (Object) null);
        }
        catch (Exception e) {
            PALog.e(TAG, "Exception", e);
        }
    }

    private int getFreeMemory() {
        return (int) (HardwareInfo.getFreeMemory() / 1048576L);
    }

    private String getFormatedMemory(long freeMemory, boolean unformated) {
        String result;
        // Examples: 512 gives "512M", 2048 gives "2G" and 1536 gives "1.5G"; unformated forces the
        // MB form, and this class always passes false.
        if (unformated || freeMemory < 1024) {
            result = freeMemory + "M";
        } else {
            float data = freeMemory / 1024.0f;
            if (data == (int) data)
                result = String.format("%.0fG", data);
            else
                result = String.format("%.1fG", data);
        }
        return result;
    }

}
