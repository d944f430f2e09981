// Stand-in for Umeng's share SDK, which no registry serves: the platforms that the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
