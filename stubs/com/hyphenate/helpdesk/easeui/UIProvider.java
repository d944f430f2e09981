// Stand-in for the Easemob/Hyphenate customer-service SDK's UI kit entry: it holds the context it is
// given; the chat screen is the app's own ChatActivity.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static final UIProvider instance = new UIProvider();
    private Context context;

    public static UIProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
