// Stand-in for the Easemob/Hyphenate customer-service SDK's result callback.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
