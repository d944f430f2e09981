/*
 * Drives the customer-service chat: init configures the shared ChatClient and UI provider, and
 * login and toChatActivity then use that same client. login wraps the caller's callback so that a
 * shared flag records whether the last login succeeded before the result is passed on.
 * toChatActivity reads a React Native map to build visitor, queue and order info and fill in
 * fallback product values. It then optionally saves a product message, marks the conversation
 * read, tells the JS side the unread count is 0, and opens ChatActivity.
 */
package com.jaltenia.utils.huanxin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.ContentFactory
import com.jaltenia.utils.IBuyToolsModule

object HuanxinUtils {

    /**
     * Written only by login's callbacks; false until a login succeeds and reset to false on any
     * login error.
     */
    private var isSuccess: Boolean = false

    /**
     * 获取isSuccess 数据
     */
    @JvmStatic
    fun isSuccess(): Boolean {
        return isSuccess
    }

    /**
     * 赋值isSuccess 数据
     */
    @JvmStatic
    fun setSuccess(success: Boolean) {
        this.isSuccess = success
    }

    @JvmStatic
    fun init(context: Context) {
        val options = ChatClient.Options()
        options.setAppkey("YOUR_APP_KEY")
        options.setTenantId("YOUR_TENANT_ID")
        val appID = "YOUR_MIPUSH_APP_ID"
        val appKEY = "YOUR_MIPUSH_APP_KEY"
        options.setMipushConfig(appID, appKEY)
        //初始化
        if (!ChatClient.getInstance().init(context, options)) {
            // On failure the UI provider is left uninitialised.
            return
        }

        UIProvider.getInstance().init(context)
    }

    @JvmStatic
    fun login(uname: String, upwd: String, callback: Callback?) {
        // The wrapper updates the flag before forwarding; a null caller callback just gets nothing
        // forwarded.
        ChatClient.getInstance().login(uname, upwd, object : Callback {
            override fun onSuccess() {
                setSuccess(true)
                callback?.onSuccess()
            }

            override fun onError(code: Int, error: String) {
                setSuccess(false)
                callback?.onError(code, error)
            }

            override fun onProgress(progress: Int, status: String) {
                callback?.onProgress(progress, status)
            }
        })
    }

    @JvmStatic
    fun toChatActivity(activity: Activity?, readableMap: ReadableMap) {

        if (activity == null) return

        // The activity is rechecked here because it may finish between the call and when this
        // block runs.
        UiThreadUtil.runOnUiThread {

            if (activity.isFinishing) return@runOnUiThread
            val huanxinBundle = Bundle()
            // The Elvis operator stores an empty string when the avatar value is null.
            huanxinBundle.putString("avatar", readableMap.getString("avatar") ?: "")

            val conversation = ChatClient.getInstance().chatManager().getConversation("YOUR_SERVICE_IM_NUMBER")

            val vInfo = ContentFactory.createVisitorInfo(null)
            if (readableMap.hasKey("name")) {
                vInfo.nickName(readableMap.getString("name"))
            }
            if (readableMap.hasKey("phone")) {
                vInfo.phone(readableMap.getString("phone"))
            }

            val qInfo = ContentFactory.createQueueIdentityInfo(null)
            if (readableMap.hasKey("queueName")) {
                qInfo.queueName(readableMap.getString("queueName"))
            }

            var orderInfo = ContentFactory.createOrderInfo(null)

            // Fallbacks used for any product key missing from the map.
            var title = "商品"
            var price_origin = "0.0"
            var summary = "商品信息"
            var imageUrl = "http://cdn.example/hd_two.png"
            var itemUrl = ""

            if (readableMap.hasKey("title")) {
                title = readableMap.getString("title")
            }
            if (readableMap.hasKey("price")) {
                // Price may arrive as a number or a string; the number 12 becomes "12.0" and later
                // "¥12.0".
                if (readableMap.getType("price") == ReadableType.Number) {
                    price_origin = "" + readableMap.getDouble("price")
                } else {
                    price_origin = readableMap.getString("price")
                }
            }

            if (readableMap.hasKey("desc")) {
                summary = readableMap.getString("desc")
            }

            if (readableMap.hasKey("imageUrl")) {
                imageUrl = readableMap.getString("imageUrl")
            }

            if (readableMap.hasKey("url")) {
                itemUrl = readableMap.getString("url")
            }

            orderInfo.title(title).orderTitle(String.format("%s", title))
                    .price("¥" + price_origin).desc(summary)
                    .imageUrl(imageUrl).itemUrl(itemUrl)

            // The message text is the product title, addressed to the service IM number.
            val sendMessage = Message.createTxtSendMessage(title, "YOUR_SERVICE_IM_NUMBER")
            sendMessage.setAttribute("avatar", readableMap.getString("avatar") ?: "")
            sendMessage.addContent(orderInfo)
            // Saved only when a price was passed, so the order card appears in the chat only for
            // product requests.
            if (readableMap.hasKey("price")) {
                ChatClient.getInstance().chatManager().saveMessage(sendMessage)
            }
            val map_unreadCount = Arguments.createMap()
            map_unreadCount.putInt("unreadCount", 0)
            // Marked read before the event, so the JS side is told an unread count of 0 that
            // matches the conversation.
            conversation.markAllMessagesAsRead()
            IBuyToolsModule.sendEvent("receiveHuanxinMessage", map_unreadCount)
            Log.e("unreadMess", conversation.unreadMessagesCount().toString())
            // The bundle passes the avatar to ChatActivity together with the visitor and queue
            // info.
            val intent = IntentBuilder(activity)
                    .setVisitorInfo(vInfo)
                    .setScheduleQueue(qInfo)
                    .setTargetClass(ChatActivity::class.java)
                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                    .setTitleName("专属客服")
                    .setShowUserNick(true)
                    .setBundle(huanxinBundle)
                    .build()
            activity.startActivity(intent)
        }
    }
}
