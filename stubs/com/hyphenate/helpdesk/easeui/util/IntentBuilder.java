// Stand-in for the Easemob/Hyphenate customer-service SDK's chat intent builder: the intent for its
// target class, carrying what it is given under the EXTRA_ keys.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.helpdesk.model.Content;

public class IntentBuilder {
    public static final String EXTRA_SERVICE_IM_NUMBER = "serviceIMNumber", EXTRA_TITLE_NAME = "titleName",
            EXTRA_SHOW_USER_NICK = "showUserNick", EXTRA_VISITOR_INFO = "visitorInfo", EXTRA_BUNDLE = "bundle",
            EXTRA_SCHEDULE_QUEUE = "scheduleQueue";
    private final Context context;
    private final Intent intent = new Intent();

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTargetClass(Class<?> target) {
        intent.setClass(context, target);
        return this;
    }

    public IntentBuilder setServiceIMNumber(String number) {
        intent.putExtra(EXTRA_SERVICE_IM_NUMBER, number);
        return this;
    }

    public IntentBuilder setTitleName(String title) {
        intent.putExtra(EXTRA_TITLE_NAME, title);
        return this;
    }

    public IntentBuilder setShowUserNick(boolean show) {
        intent.putExtra(EXTRA_SHOW_USER_NICK, show);
        return this;
    }

    public IntentBuilder setVisitorInfo(Content info) {
        intent.putExtra(EXTRA_VISITOR_INFO, info);
        return this;
    }

    public IntentBuilder setScheduleQueue(Content queue) {
        intent.putExtra(EXTRA_SCHEDULE_QUEUE, queue);
        return this;
    }

    public IntentBuilder setBundle(Bundle bundle) {
        intent.putExtra(EXTRA_BUNDLE, bundle);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
