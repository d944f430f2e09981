/*
 * Serves React Native with the core package plus IBuyPackage, and at process start sets up Umeng
 * analytics and the Huanxin chat SDK, then shows each incoming chat message as a notification with
 * the default title.
 */
package com.jaltenia

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.hyphenate.chat.ChatClient
import com.jaltenia.notification.DealNotificationReceiver
import com.jaltenia.utils.huanxin.HuanxinUtils
import com.umeng.commonsdk.UMConfigure

class MainApplication : Application(), ReactApplication {

    private val host = object : ReactNativeHost(this) {
        // False turns off the dev server and dev menu, so JS comes from the bundled build.
        override fun getUseDeveloperSupport() = false

        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), IBuyPackage())
    }

    override fun getReactNativeHost() = host

    override fun onCreate() {
        super.onCreate()
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "YOUR_UMENG_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, null)
        HuanxinUtils.init(this)
        // Each incoming customer-service message is shown as a notification.
        ChatClient.getInstance().chatManager().addMessageListener { messages ->
            messages.forEach { DealNotificationReceiver(this).openNotification(null, it.text) }
        }
    }
}
