/*
 * Bridges a React Native JavaScript layer to the WeChat open SDK and the Umeng share SDK on
 * Android. Under the JS name WeChat it offers payment, login, and link, image and mini-program
 * sharing. The constructor creates and registers the IWXAPI client and subscribes to activity
 * results, which it forwards to UMShareAPI so share and login flows can finish. Sharing and login
 * build every ShareAction and image from the static Activity set by initSocialSDK, so that call
 * must come before any JS call. Outcomes return through JS callbacks with 200, 0 or -1 codes from
 * shared listener factories, while pay stores its Promise in a public static field rather than
 * settling it here.
 */
package com.jaltenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Status codes sent as the first callback argument: 200 on success, 0 on error, -1 on cancel.
     * shareWithImageArray sends 300 instead.
     */
    private final int SUCCESS = 200;
    private final int ERROR = 0;
    private final int CANCEL = -1;

    /**
     * Bound to the main looper, so runnables posted through runOnMainThread run on the UI thread
     * instead of the thread that invoked the React method.
     */
    private static Handler mSDKHandler = new Handler(Looper.getMainLooper());

    /**
     * APP_ID is registered once, here, so it must hold its final value before the module is
     * constructed. A later change only alters the appId written into each PayReq.
     */
    public WeChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(reactContext, null);
        api.registerApp(APP_ID);
        context = reactContext;
        context.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "WeChat";
    }

    /**
     * Every ShareAction, UMImage and login call is built on this Activity. It stays null until
     * initSocialSDK runs.
     */
    private static Activity ACT;

    /**
     * A later call replaces the stored Activity for all subsequent shares and logins.
     */
    public static void initSocialSDK(Activity act) {
        ACT = act;
    }

    @ReactMethod
    public void pay(ReadableMap params, Promise promise) {
        // When WeChat is absent no request is sent and the promise is rejected.
        if (api.isWXAppInstalled()) {
            // A second pay call overwrites the promise stored by an earlier one.
            this.promise = promise;
            // Every pay field must arrive from JS as a string, since a number comes out of
            // toHashMap as a Double and fails the String cast.
            HashMap<String, Object> hashMap = params.toHashMap();
            PayReq req = new PayReq();
            // The appId always comes from APP_ID, so any appid key in params is ignored. A missing
            // key below leaves its field null.
            req.appId = APP_ID;
            req.partnerId = (String) hashMap.get("partnerid");
            req.prepayId = (String) hashMap.get("prepayid");
            req.packageValue = (String) hashMap.get("package");
            req.nonceStr = (String) hashMap.get("noncestr");
            req.timeStamp = (String) hashMap.get("timestamp");
            req.sign = (String) hashMap.get("sign");
            api.sendReq(req);
        } else {
            promise.reject(String.valueOf(ERROR), "您还没有安装微信");
        }
    }

    /**
     * Even from the main thread, a zero delay queues the runnable behind pending messages instead
     * of running it inline, so the React method returns at once.
     */
    private static void runOnMainThread(Runnable runnable) {
        mSDKHandler.postDelayed(runnable, 0);
    }

    @ReactMethod
    public void share(final String title, final String icon, final String link, final String description, final int sharemedia, final Callback successCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty link makes a web card with title, description and an optional
                // thumbnail. Otherwise the share falls back to image plus text, and then to text
                // alone.
                if (!TextUtils.isEmpty(link)) {
                    UMWeb web = new UMWeb(link);
                    web.setTitle(title);
                    web.setDescription(description);
                    // getImage returns null for an empty or null icon, which skips the thumbnail.
                    if (getImage(icon) != null) {
                        web.setThumb(getImage(icon));
                    }
                    new ShareAction(ACT)
                            .withText(description)
                            .withMedia(web)
                            .setPlatform(getShareMedia(sharemedia))
                            .setCallback(getUMShareListener(successCallback))
                            .share();
                } else {
                    if (getImage(icon) != null) {
                        new ShareAction(ACT)
                                .withText(description)
                                .withMedia(getImage(icon))
                                .setPlatform(getShareMedia(sharemedia))
                                .setCallback(getUMShareListener(successCallback))
                                .share();
                    } else {
                        new ShareAction(ACT)
                                .withText(description)
                                .setPlatform(getShareMedia(sharemedia))
                                .setCallback(getUMShareListener(successCallback))
                                .share();
                    }
                }
            }
        });
    }

    @ReactMethod
    public void shareToMiniPrograms(ReadableMap data, final Callback successCallback) {
        // Runs on the calling thread, not through runOnMainThread, and always targets WEIXIN chat
        // whatever target the other share methods take. An empty icon passes null to setThumb.
        UMMin miniProgram = new UMMin(data.getString("url"));
        miniProgram.setThumb(getImage(data.getString("icon")));
        miniProgram.setTitle(data.getString("title"));//小程序消息title
        miniProgram.setDescription(data.getString("description"));//小程序消息描述
        miniProgram.setPath(data.getString("path"));//小程序页面路径
        miniProgram.setUserName(data.getString("userName"));//在小程序开放平台注册申请的小程序的id
        new ShareAction(ACT)
                .withMedia(miniProgram)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(getUMShareListener(successCallback))
                .share();
    }

    /**
     * Each share gets its own listener that turns the three outcomes into 200, 0 or -1 with a
     * message. onStart reports nothing.
     */
    private UMShareListener getUMShareListener(final Callback successCallback) {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                successCallback.invoke(SUCCESS, "success");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // getMessage may be null, so JS can receive code 0 with a null message.
                successCallback.invoke(ERROR, t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                successCallback.invoke(CANCEL, "cancel");
            }
        };
    }

    /**
     * 0 selects WEIXIN and 1 selects WEIXIN_CIRCLE. Any other value, such as 5 or -1, falls back
     * to WEIXIN.
     */
    private SHARE_MEDIA getShareMedia(int shareMedia) {
        switch (shareMedia) {
            case 0:
                return SHARE_MEDIA.WEIXIN;
            case 1:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        return SHARE_MEDIA.WEIXIN;
    }

    /**
     * Picks how to build the image from the string's prefix. A "res" prefix looks up a drawable
     * named by the string with every "res/" removed, so "res/logo" looks up drawable "logo" and
     * "resource" looks up "resource" unchanged. The http, slash and fallback branches all pass the
     * string unchanged to the same constructor.
     */
    private UMImage getImage(String icon) {
        if (TextUtils.isEmpty(icon)) return null;
        if (icon.startsWith("http")) {
            return new UMImage(ACT, icon);
        } else if (icon.startsWith("/")) {
            return new UMImage(ACT, icon);
        } else if (icon.startsWith("res")) {
            return new UMImage(ACT, ResContainer.getResourceId(ACT, "drawable",
                    icon.replace("res/", "")));
        } else {
            return new UMImage(ACT, icon);
        }
    }

    @ReactMethod
    public void isWXAppInstalled(Callback callback) {
        // Sends the strings "true" and "false", not booleans, so JS must compare against the
        // string.
        if (api.isWXAppInstalled()) callback.invoke("true");
        else callback.invoke("false");
    }

    /**
     * Created in the constructor. Payment and both install checks on it go through this client.
     */
    private IWXAPI api;
    /**
     * Application context used for the toast, the file helpers and starting the share intent in
     * shareWithImageArray.
     */
    private ReactApplicationContext context;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Uses the activity passed in, not ACT, to reach the Umeng instance.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @ReactMethod
    public void auth(final Callback successCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If WeChat is not installed, no login starts and the callback gets an error.
                if (api.isWXAppInstalled()) {
                    // Posted to the main thread because the login flow opens UI from ACT. User
                    // fields arrive in onComplete of the listener below.
                    UMShareAPI.get(ACT).getPlatformInfo(ACT, SHARE_MEDIA.WEIXIN,
                            getUMAuthListener(successCallback));
                } else {
                    successCallback.invoke(ERROR, "您还没有安装微信");
                }
            }
        });
    }

    private UMAuthListener getUMAuthListener(final Callback successCallback) {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            // Every returned field is copied as a string and sent with code 200. Errors and
            // cancels are sent as share outcomes are.
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                WritableMap param = Arguments.createMap();
                for (String key : data.keySet()) {
                    param.putString(key, data.get(key));
                }
                successCallback.invoke(SUCCESS, param);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // As with shares, the message may be null.
                successCallback.invoke(ERROR, throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                successCallback.invoke(CANCEL, "cancel");
            }
        };
    }

    @ReactMethod
    public void shareImage(final int sharemedia, final String base64Str, final Callback successCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Base64.DEFAULT takes the standard alphabet and tolerates line breaks. Malformed
                // input throws IllegalArgumentException inside the runnable, before any callback.
                byte[] b = Base64.decode(base64Str, Base64.DEFAULT);
                UMImage img  = new UMImage(ACT, b);
                // The image serves as its own thumbnail, so no separate preview needs supplying.
                img.setThumb(img);

                new ShareAction(ACT).withMedia(img)
                        .setPlatform(getShareMedia(sharemedia))
                        .setCallback(getUMShareListener(successCallback))
                        .share();
            }
        });
    }

    /**
     * Public and static so the host app can assign its id before the module is constructed.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Holds the promise of the latest pay call and is shared by all instances. Nothing in this
     * class settles it.
     */
    public static Promise promise;
    
    @ReactMethod
    public void shareWithImageArray(final ReadableArray stringList, final Callback successCallback) {
        // Checks the package name through Tools rather than api. When it is missing, only a toast
        // is shown and successCallback is never invoked.
        if (!Tools.isAppAvailable(context, "com.tencent.mm")) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            // Downloads and decoding run on a new background thread. The intent is also started
            // from there, with FLAG_ACTIVITY_NEW_TASK because context is not an Activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<File> files = new ArrayList<>();
                    for (int i = 0; i < stringList.size(); i++) {
                        System.out.println(stringList.getString(i));
                        // Any entry starting with "http" is fetched as a URL. Everything else is
                        // decoded as Base64 image bytes.
                        if (stringList.getString(i).startsWith("http")) {
                            File file = Tools.saveImageToSdCard(context, stringList.getString(i));
                            files.add(file);
                        } else {
                            byte[] b = Base64.decode(stringList.getString(i), Base64.DEFAULT);
                            File file = Tools.getFile(context, b);
                            files.add(file);
                        }
                    }
                    System.out.println(files);
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    // Entries for which the helpers returned null are skipped, so the intent may
                    // carry fewer images than were passed in, or none.
                    for (File f : files) {
                        if (f != null) {
                            imageUris.add(Uri.fromFile(f));
                        }
                    }
                    // Sent before the share screen opens, so code 300 means only that the files
                    // were prepared, not that anything was shared.
                    successCallback.invoke(300, "success");

                    // No package is set, so the system picks among every app accepting multiple
                    // images, not just WeChat. The type is image/jpeg whatever format the files
                    // hold.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setType("image/jpeg");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }).start();
        }
    }
}
