// Stand-in for Umeng's share SDK: starts WeChat (com.tencent.mm) for a result with a share or a login,
// and turns the result that the activity hands back into the listener's outcome.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final String WECHAT = "com.tencent.mm";
    private static final UMShareAPI instance = new UMShareAPI();
    private final Map<Integer, Object[]> waiting = new HashMap<>();
    private int nextRequest = 0x5a00;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        start(activity, platform, new Intent("com.umeng.socialize.GET_PLATFORM_INFO"), listener);
    }

    /**
     * This stub never calls onStart on either listener, unlike Umeng's SDK, which calls it when a
     * share or login begins.
     */
    void start(Activity activity, SHARE_MEDIA platform, Intent intent, Object listener) {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fail(platform, listener, new Throwable("WeChat is not installed"));
            return;
        }
        waiting.put(nextRequest, new Object[]{platform, listener});
        activity.startActivityForResult(intent.setPackage(WECHAT).putExtra("platform", platform.name()), nextRequest++);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] request = waiting.remove(requestCode);
        if (request == null) return;
        SHARE_MEDIA platform = (SHARE_MEDIA) request[0];
        boolean ok = resultCode == Activity.RESULT_OK;
        if (!ok && resultCode != Activity.RESULT_CANCELED) {
            fail(platform, request[1], new Throwable("WeChat answered " + resultCode));
        } else if (request[1] instanceof UMShareListener) {
            UMShareListener listener = (UMShareListener) request[1];
            if (ok) listener.onResult(platform);
            else listener.onCancel(platform);
        } else {
            UMAuthListener listener = (UMAuthListener) request[1];
            if (!ok) {
                listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                return;
            }
            Map<String, String> info = new HashMap<>();
            Bundle extras = data == null || data.getExtras() == null ? Bundle.EMPTY : data.getExtras();
            for (String key : extras.keySet()) info.put(key, String.valueOf(extras.get(key)));
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, info);
        }
    }

    private void fail(SHARE_MEDIA platform, Object listener, Throwable t) {
        if (listener instanceof UMShareListener) ((UMShareListener) listener).onError(platform, t);
        else ((UMAuthListener) listener).onError(platform, UMAuthListener.ACTION_GET_PROFILE, t);
    }
}
