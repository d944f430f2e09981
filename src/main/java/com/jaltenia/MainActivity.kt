/*
 * Hosts the JS app registered as iBuy and sets up WeChat's SDK once the base onCreate has run.
 */
package com.jaltenia

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.jaltenia.wxapi.WeChatModule

class MainActivity : ReactActivity() {

    override fun getMainComponentName() = "iBuy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatModule.initSocialSDK(this)
    }
}
