// Stand-in for Umeng's share SDK: an image from a URL or path, a drawable id, or bytes.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class UMImage extends BaseMediaObject {
    final Serializable source;

    private UMImage(Serializable source) {
        super(null);
        this.source = source;
    }

    public UMImage(Context context, String url) {
        this((Serializable) url);
    }

    public UMImage(Context context, int resourceId) {
        this((Serializable) resourceId);
    }

    public UMImage(Context context, byte[] data) {
        this((Serializable) data);
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra("image", source);
    }
}
