// Stand-in for Umeng's share SDK: a web card (link, title, description, thumb).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
