// Stand-in for Umeng's share SDK: a mini program card.
package com.umeng.socialize.media;

import android.content.Intent;

public class UMMin extends BaseMediaObject {
    String path, userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra("path", path).putExtra("userName", userName);
    }
}
