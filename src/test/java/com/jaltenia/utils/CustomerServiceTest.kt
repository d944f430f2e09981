/*
 * Drives IBuyToolsModule's customer-service, analytics and splash methods through the bridge and
 * checks what a user would see: the ChatActivity that starts and its messages, dialogs, toasts,
 * notifications, JS events and Umeng calls. Chat state lives in the ChatClient singleton, so tests
 * log out first when they need the register or login path. Started intents are taken from the
 * Robolectric shadows and built into real ChatActivity instances, so the tests can read their
 * title and rows.
 */
package com.jaltenia.utils

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.widget.ListView
import com.facebook.react.bridge.JavaOnlyMap
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.ChatManager.OfficialAccount
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.jaltenia.BridgeTest
import com.jaltenia.MainActivity
import com.jaltenia.idle
import com.jaltenia.notification.DealNotificationReceiver
import com.jaltenia.utils.huanxin.ChatActivity
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CustomerServiceTest : BridgeTest() {
    private val client = ChatClient.getInstance()
    /**
     * The conversation behind the support IM number, used to count the messages it stores.
     */
    private val service = client.chatManager().getConversation("YOUR_SERVICE_IM_NUMBER")

    /**
     * Arguments alternate key and value; idle() lets main-Looper work such as dialogs and activity
     * starts finish.
     */
    private fun open(vararg keysAndValues: Any?) {
        call(tools, "openCustomerService", JavaOnlyMap.of(*keysAndValues))
        idle()
    }

    private fun openedChat(): ChatActivity? {
        // Consumes the next started intent. A notification tap starts through the application
        // rather than the activity, hence the second lookup.
        val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity ?: return null
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun lines(chat: ChatActivity) = chat.findViewById<ListView>(com.jaltenia.R.id.messages).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    /**
     * Expects exactly one callback, whose arguments look like [200, unreadCount].
     */
    private fun unread() = Answers().also { call(tools, "getCustomerServiceuUnreadMessage", it) }.calls.single()

    @Test
    fun opensTheChatWithTheOrderCard() {
        // Logging out first forces the register-and-login path, even if an earlier test has logged
        // in.
        call(tools, "logoutCustomerService")
        open("account", "first", "password", "pw", "title", "运动鞋", "price", 12.0, "name", "小明", "phone", "13800000000")
        assertTrue(client.isLoggedInBefore)
        // The comparison works because the mocked createMap builds a JavaOnlyMap, which compares
        // by content.
        verify(emitter).emit("receiveHuanxinMessage", JavaOnlyMap.of("unreadCount", 0))
        val chat = openedChat()!!
        assertEquals("专属客服", chat.title)
        assertEquals(mapOf("nickName" to "小明", "phone" to "13800000000"), chat.intent.getSerializableExtra(IntentBuilder.EXTRA_VISITOR_INFO))
        // The order title is the newest message, so the order card is sent before the chat shows.
        assertEquals("运动鞋", lines(chat).last())
    }

    @Test
    fun registerAndLoginBranches() {
        call(tools, "logoutCustomerService")
        open("account", "twice", "password", "pw")
        openedChat()!!
        call(tools, "logoutCustomerService")
        assertFalse(client.isLoggedInBefore)
        // registered already (203): logs in and opens
        open("account", "twice", "password", "pw")
        assertTrue(client.isLoggedInBefore)
        openedChat()!!
        // Stored message count, used to show that a call without a price adds no card.
        val saved = service.allMessages.size
        // logged in: opens at once; no price, no order card
        open("title", "无价", "account", "")
        assertEquals("专属客服", openedChat()!!.title)
        assertEquals(saved, service.allMessages.size)
        // any other register error
        call(tools, "logoutCustomerService")
        // An empty account fails registration with some other code, so only a toast appears and no
        // chat opens.
        open("account", "", "password", "pw")
        assertTrue(ShadowToast.showedToast("网络请求失败"))
        assertNull(openedChat())
        // a new activity shows a progress dialog of its own
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        context.onHostResume(next)
        open("account", "", "password", "pw")
        // The dialog wraps its context, so the base context shows which activity owns it.
        assertSame(next, (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
    }

    @Test
    fun incomingMessagesNotifyAndCountUntilTheChatOpens() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Read before the message arrives, so the check holds whatever earlier tests left unread.
        val before = unread()[1] as Int
        client.chatManager().receive("YOUR_SERVICE_IM_NUMBER", "在吗", null)
        assertEquals(listOf(200, before + 1), unread())
        // Every notification uses id 100, so a new one replaces the previous one.
        val notification = shadowOf(manager).getNotification(100)
        assertEquals("iBuyNotification", notification.channelId)
        assertEquals("在吗", shadowOf(notification).contentText)
        // tapping it opens the chat, titled with the official account's name when there is one
        notification.contentIntent.send()
        idle()
        // With no official account, the chat title falls back to 爱买客服.
        assertEquals(listOf("爱买客服", "在吗"), openedChat()!!.let { listOf(it.title) + lines(it).last() })
        client.chatManager().receive("YOUR_SERVICE_IM_NUMBER", "您好", OfficialAccount("小艾"))
        shadowOf(manager).getNotification(100).contentIntent.send()
        idle()
        assertEquals("小艾", openedChat()!!.title)
        open("account", "reader", "password", "pw")
        // Opening the service clears the unread count back to 0.
        assertEquals(listOf(200, 0), unread())
    }

    @Test
    fun notificationDefaultsAndReplacesTheLastOne() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        DealNotificationReceiver(activity).openNotification("标题", "内容")
        DealNotificationReceiver(activity).openNotification(null, null)
        // single() proves the second notification replaced the first; a null title and text take
        // the defaults.
        val notification = shadowOf(manager.activeNotifications.single().notification)
        assertEquals(listOf("艾买店", "接收到一条消息"), listOf(notification.contentTitle, notification.contentText))
    }

    @Test
    fun countsEventsWithAndWithoutAttributes() {
        mockStatic(MobclickAgent::class.java).use { agent ->
            call(tools, "UMCounteEvent", JavaOnlyMap.of("eventName", "buy"))
            call(tools, "UMCounteEvent", JavaOnlyMap.of("eventName", "share", "eventAttributes", JavaOnlyMap.of("id", "7")))
            // Without an eventName there is no Umeng call at all, as verifyNoMoreInteractions
            // confirms.
            call(tools, "UMCounteEvent", JavaOnlyMap.of("eventAttributes", JavaOnlyMap.of("id", "7")))
            agent.verify { MobclickAgent.onEvent(activity, "buy") }
            // The attributes arrive as a plain HashMap copy of the JS map.
            agent.verify { MobclickAgent.onEventObject(activity, "share", hashMapOf<String, Any>("id" to "7")) }
            agent.verifyNoMoreInteractions()
        }
    }

    @Test
    fun showsAndHidesTheSplash() {
        call(tools, "showSplash")
        // Show and hide take effect through the main Looper, so the test idles before each check.
        idle()
        val splash = ShadowDialog.getLatestDialog()
        assertTrue(splash.isShowing)
        call(tools, "hideSplash")
        idle()
        assertFalse(splash.isShowing)
    }
}
