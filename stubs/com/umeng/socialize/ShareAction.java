// Stand-in for Umeng's share SDK: gathers the content and hands it to WeChat (UMShareAPI.start).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private final Intent content = new Intent(Intent.ACTION_SEND);
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        content.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        media.putInto(content);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareAPI.get(activity).start(activity, platform, content, listener);
    }
}
