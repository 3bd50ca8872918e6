/*
 * Starts the target of a quick-start function entry. startAppByFunction picks the intent in one of
 * three ways: an id listed in sMethodMap selects a builder method of this class, called by
 * reflection through getIntentByMethodName; otherwise a package and class name give an explicit
 * component; otherwise the entry's URI goes to Util.createIntentByUri. The resulting intent is
 * started either for user handle 999 or normally, depending on isXspace. The static mContext is
 * set at the start of every startAppByFunction call and read by getScannerIntent and by the error
 * toast, so builders must only run from inside that call.
 */
package com.miui.home.launcher.assistant.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;

public class QuickStartUtil {
    private final static String TAG = "QuickStartUtil";

    private static Context mContext;
    private final static String MIREF = "PersonalAssistant_QuickStart";

    // 功能id -> 生成Intent的方法名，通过反射调用
    private final static HashMap<String, String> sMethodMap = new HashMap<String, String>();

    static {
        // 二维码
        sMethodMap.put("10", "getScannerIntent");
        sMethodMap.put("12", "getScannerIntent");
        sMethodMap.put("13", "getScannerIntent");
        sMethodMap.put("14", "getScannerIntent");
        sMethodMap.put("15", "getScannerIntent");

        // 录音机、便签、计算器
        sMethodMap.put("20", "getNoteIntent");
        sMethodMap.put("30", "getSoundRecorderIntent");

        // Each value must match a method name declared in this class exactly, spelling included,
        // with one FunctionLaunch parameter; a mismatch makes getIntentByMethodName log and return
        // null, so nothing starts.
        sMethodMap.put("50", "getScitentificCalculatorIntent");
        sMethodMap.put("51", "getCalculatorIntent");
        sMethodMap.put("52", "getCalculatorIntent");
        sMethodMap.put("63", "getUriIntentZero");
        sMethodMap.put("61", "getUriIntentZero");
        sMethodMap.put("90", "getUriIntentZero");

        // 微信 拍摄
        sMethodMap.put("64", "getWXVideoIntent");

        sMethodMap.put("80", "getUriIntentOne");

        // 其他
        sMethodMap.put("110", "getIntentFavorite");

        // 交通卡
        sMethodMap.put("120", "getIntentTransCard");
        sMethodMap.put("121", "getIntentPayCardPack");

        // 快捷清理
        sMethodMap.put("130", "getIntentGarbageCleanup");
    }
    private QuickStartUtil(){
        // do nothing.

    }
    public static void startAppByFunction(Context context,
            FunctionLaunch function) {
        if (function == null || context == null) {
            return;
        }
        // Set before any builder runs because getScannerIntent reads mContext for its fromApp
        // extra.
        mContext = context;
        try {
            String methodName = matchIconModel(function);
            Intent intent = null;
            // A mapped id takes precedence even when the entry also has a package and class name.
            if (!TextUtils.isEmpty(methodName)) {
                intent = getIntentByMethodName(methodName, function);
                if (intent != null) {
                    // Limits resolution to the entry's package; a builder that returns null leaves
                    // nothing to start, and the call ends without launching.
                    intent.setPackage(function.getPackageName());
                }
            } else if (!TextUtils.isEmpty(function.getPackageName())
                    && !TextUtils.isEmpty(function.getClassName())) {
                String packageName = function.getPackageName();
                String className  = function.getClassName();
                // The launch intent is only a base: its component is replaced below, so the named
                // class starts even if it is not the package's launcher activity, and the
                // ACTION_MAIN fallback covers packages with no launch entry.
                intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                //设置启动的component
                intent.setComponent(new ComponentName(packageName, className));
            } else if (!TextUtils.isEmpty(function.getUri())) {
                intent = Util.createIntentByUri(mContext,function.getUri(),function.isXspace());
                intent.setPackage(function.getPackageName());
            }
            if (intent != null) {
                // The extra is set in both branches, true or false, so the receiver can read it
                // either way; xspace entries are started for user handle 999.
                if(function.isXspace()) {
                    intent.putExtra("android.intent.extra.auth_to_call_xspace",true);
                    context.startActivityAsUser(intent,new UserHandle(999));
                } else {
                    intent.putExtra("android.intent.extra.auth_to_call_xspace",false);
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            PALog.e(TAG, "ActivityNotFoundException", e);
            Toast.makeText(mContext, mContext.getString(R.string.function_not_support), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
        }
    }

    private static String matchIconModel(FunctionLaunch function) {
        // Returns null for ids not in sMethodMap, which sends startAppByFunction to its component
        // or URI branches.
        return sMethodMap.get(function.getId());
    }

    private static Intent getIntentFavorite(FunctionLaunch function) {
        Intent intent = new Intent();
        intent.setAction("com.miui.personalassistant.favorite.MAIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getIntentTransCard(FunctionLaunch function) {
        Intent intent = new Intent();
        intent.setAction("com.miui.intent.action.DOUBLE_CLICK");
        intent.putExtra("event_source", "shortcut_of_trans_card");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getIntentPayCardPack(FunctionLaunch function) {
        Intent intent = new Intent();
        intent.setAction("com.miui.intent.action.DOUBLE_CLICK");
        // Both card builders send the same action and differ only in this event_source value.
        intent.putExtra("event_source", "shortcut_of_all_cards");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getIntentGarbageCleanup(FunctionLaunch function) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.GARBAGE_CLEANUP");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.miui.cleanmaster", "com.miui.optimizecenter.MainActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getIntentFromIconModel(FunctionLaunch function) {
        ComponentName cn = new ComponentName(function.getPackageName(), function.getClassName());
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Combined with NEW_TASK, CLEAR_TASK removes any activities already in the target's task
        // before it starts, so the function opens on a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private static Intent getNoteIntent(FunctionLaunch function) {
        Intent intent = getIntentFromIconModel(function);
        intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
        return intent;
    }

    private static Intent getScannerIntent(FunctionLaunch function) {
        Intent intent = getIntentFromIconModel(function);
        intent.setAction("android.intent.action.scanner");
        
        intent.putExtra("fromApp", mContext.getApplicationInfo().packageName);
        intent.putExtra("miref", MIREF);
        // The module index is the id's last digit: ids 10, 12, 13, 14 and 15 give 0, 2, 3, 4 and
        // 5; only these mapped ids reach here, so the parse sees a digit.
        int length = function.getId().length();
        int value = Integer.valueOf(function.getId().substring(length - 1, length));
        intent.putExtra("extra_intent_module_index", value);

        return intent;
    }

    private static Intent getCalculatorIntent(FunctionLaunch function) {
        Intent intent = getIntentFromIconModel(function);
        intent.putExtra("miref", MIREF);
        return intent;
    }

    private static Intent getScitentificCalculatorIntent(FunctionLaunch function) {
        // Builds on getCalculatorIntent, so the scientific variant keeps its component, flags and
        // miref extra and adds one more boolean extra.
        Intent intent = getCalculatorIntent(function);
        intent.putExtra("extra_is_scientific", true);
        return intent;
    }

    private static Intent getSoundRecorderIntent(FunctionLaunch function) {
        Intent intent = getIntentFromIconModel(function);
        intent.putExtra("miref", MIREF);
        return intent;
    }

    private static Intent getUriIntentOne(FunctionLaunch function) {
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parses intent: URIs, while getUriIntentZero passes 0 and so
            // expects the older form; a syntax error is logged and null returned, which makes
            // startAppByFunction start nothing.
            intent = Intent.parseUri(function.getUri(), Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            PALog.e(TAG, "URISyntaxException:", e);
        }
        return intent;
    }

    private static Intent getUriIntentZero(FunctionLaunch function) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(function.getUri(), 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            PALog.e(TAG, "URISyntaxException:", e);
        }
        return intent;
    }

    private static Intent getWXVideoIntent(FunctionLaunch function) {
        // Uses the plain component intent, with no action or extras.
        return getIntentFromIconModel(function);
    }

    private static Intent getIntentByMethodName(String methodName,
            FunctionLaunch function) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        Intent result = null;
        Class<?> cls = QuickStartUtil.class;
        try {
            // getDeclaredMethod finds the private builders, and calling them needs no
            // setAccessible because the caller is the declaring class; the receiver argument is
            // ignored for static methods.
            Method m = cls.getDeclaredMethod(methodName,
                    FunctionLaunch.class);
            result = (Intent) m.invoke(cls, function);
        } catch (Exception e) {
            PALog.e(TAG, "Exception:", e);
        }
        return result;
    }
}
