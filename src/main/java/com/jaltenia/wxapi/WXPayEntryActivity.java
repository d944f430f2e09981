/*
 * A short-lived activity with no UI that WeChat starts with a pay result; it parses the intent,
 * settles the pending pay promise and closes.
 */
package com.jaltenia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay response to this activity; the response settles the promise that
 * WeChatModule.pay left, with its errCode (0 paid, -2 cancelled, anything else failed).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reports the response to onResp during this call, which is why WeChatTest
        // can check the promise right after setup.
        WXAPIFactory.createWXAPI(this, WeChatModule.APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, and a null promise means no pay is waiting or it has
        // already been settled.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WeChatModule.promise != null) {
            WeChatModule.promise.resolve(resp.errCode);
            // Cleared so that a later pay response cannot settle the same promise twice.
            WeChatModule.promise = null;
        }
    }
}
