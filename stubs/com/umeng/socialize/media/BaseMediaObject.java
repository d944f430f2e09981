// Stand-in for Umeng's share SDK: what a shared medium holds, written into the intent for WeChat.
package com.umeng.socialize.media;

import android.content.Intent;

public class BaseMediaObject {
    final String url;
    String title, description;
    UMImage thumb;

    BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void putInto(Intent intent) {
        intent.putExtra("url", url).putExtra("title", title).putExtra("description", description);
        if (thumb != null) intent.putExtra("thumb", thumb.source);
    }
}
