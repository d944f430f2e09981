/*
 * Tests WeChatModule against a fake WeChat installed into Robolectric's package manager, checking
 * the intents it starts and the answers it sends back. Before installWeChat runs, each entry point
 * reports that WeChat is missing. Afterwards the test reads the started intent, then feeds
 * WeChat's result back through the React context's onActivityResult. Callback arguments collect in
 * answers and are taken oldest first, so each test consumes them in the order it made the calls.
 */
package com.jaltenia.wxapi

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_FIRST_USER
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableNativeMap
import com.jaltenia.BridgeTest
import com.jaltenia.idle
import com.jaltenia.until
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoInteractions
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The test plays the bridge and WeChat (package com.tencent.mm, signed as the OpenSDK expects). */
class WeChatTest : BridgeTest() {
    private val answers = Answers()
    private val image = byteArrayOf(1, 2, 3)

    /**
     * Reads the signature that the OpenSDK checks from the SDK's own private field, so the fake
     * package passes the signature test; the metadata supplies the SDK version and pay entry class
     * keys.
     */
    private fun installWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        signature.isAccessible = true
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature.get(null) as String))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry")
                }
            }
        })
    }

    /** Calls a module method that hands content to WeChat, and returns WeChat's request code and intent. */
    private fun toWeChat(method: String, vararg args: Any?): Pair<Int, Intent> {
        // answers is appended as the final argument, the callback that the module method takes
        // last.
        call(weChat, method, *args, answers)
        idle()
        return shadowOf(activity).nextStartedActivityForResult.let { it.requestCode to it.intent }
    }

    private fun weChatAnswers(requestCode: Int, result: Int, data: Intent? = null): List<Any?> {
        // Delivers the result through the context, as React Native does, to whatever listeners the
        // modules registered.
        context.onActivityResult(activity, requestCode, result, data)
        // Takes the oldest answer; removeAt throws if no answer arrived.
        return answers.calls.removeAt(0)
    }

    @Test
    fun paysThroughWeChat() {
        val promise = mock(Promise::class.java)
        val params = mock(ReadableNativeMap::class.java)
        `when`(params.toHashMap()).thenReturn(hashMapOf("partnerid" to "p1", "prepayid" to "wx1", "package" to "Sign=WXPay",
                "noncestr" to "n1", "timestamp" to "1700000000", "sign" to "s1"))
        val absent = mock(Promise::class.java)
        // Asked before installation, so the first answer is the string "false".
        call(weChat, "isWXAppInstalled", answers)
        call(weChat, "pay", params, absent)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Without WeChat, pay rejects at once with code "0" and starts nothing.
        verify(absent).reject("0", "您还没有安装微信")
        installWeChat()
        call(weChat, "isWXAppInstalled", answers)
        assertEquals(listOf(listOf("false"), listOf("true")), answers.calls)
        call(weChat, "pay", params, promise)
        // The started intent's extras carry the PayReq, rebuilt here so its fields can be read.
        val request = PayReq().apply { fromBundle(shadowOf(activity).nextStartedActivity.extras) }
        // appId comes from WeChatModule; the other six fields map one-to-one from the keys of the
        // params map.
        assertEquals(listOf("YOUR_WECHAT_APP_ID", "p1", "wx1", "Sign=WXPay", "n1", "1700000000", "s1"), request.run {
            listOf(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign)
        })
        // The promise stays open until WeChat answers.
        verifyNoInteractions(promise)
        // WeChat's answer: cancelled
        MMessageActV2.send(activity, MMessageActV2.Args().apply {
            targetPkgName = "com.jaltenia"
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://pay"
            bundle = Bundle().apply {
                PayResp().apply { errCode = -2 }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // errCode -2 resolves the promise; WXPayEntryActivity only ever resolves, whatever the
        // code.
        verify(promise).resolve(-2)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun sharesWebCardImageOrText() {
        call(weChat, "share", "标题", "", "http://shop.test/1", "描述", 0, answers)
        idle()
        // share reports a missing WeChat through the callback with (0, WeChat is not installed),
        // not the Chinese text that auth and pay use.
        assertEquals(listOf(0, "WeChat is not installed"), answers.calls.removeAt(0))
        installWeChat()
        // The arguments are title, image, url, description and target; target 0 with a url sends a
        // web card to WEIXIN.
        val (web, card) = toWeChat("share", "标题", "http://img.test/a.png", "http://shop.test/1", "描述", 0)
        assertEquals(listOf("com.tencent.mm", "WEIXIN", "http://shop.test/1", "标题", "描述", "描述", "http://img.test/a.png"),
                listOf(card.`package`, card.getStringExtra("platform"), card.getStringExtra("url"), card.getStringExtra("title"),
                        card.getStringExtra("description"), card.getStringExtra(Intent.EXTRA_TEXT), card.getStringExtra("thumb")))
        // RESULT_OK answers (200, success).
        assertEquals(listOf(200, "success"), weChatAnswers(web, RESULT_OK))
        // Target 1 picks WEIXIN_CIRCLE; with no url there is no url extra, and the image extra is
        // asserted as 0.
        val (res, picture) = toWeChat("share", "标题", "res/ic_launcher", "", "描述", 1)
        assertEquals(listOf("WEIXIN_CIRCLE", null, 0), listOf(picture.getStringExtra("platform"), picture.getStringExtra("url"), picture.getSerializableExtra("image")))
        // RESULT_CANCELED answers (-1, cancel).
        assertEquals(listOf(-1, "cancel"), weChatAnswers(res, RESULT_CANCELED))
        val (_, text) = toWeChat("share", "标题", "", "", "只有文字", 2)
        // Target 2 with no image and no url shares the description as plain text.
        assertEquals(listOf("WEIXIN", "只有文字", false), listOf(text.getStringExtra("platform"), text.getStringExtra(Intent.EXTRA_TEXT), text.hasExtra("image")))
    }

    @Test
    fun sharesMiniProgramAndImage() {
        installWeChat()
        val (mini, card) = toWeChat("shareToMiniPrograms", JavaOnlyMap.of("url", "http://shop.test", "icon", "/sdcard/i.png",
                "title", "小程序", "description", "描述", "path", "/pages/item?id=1", "userName", "gh_1"))
        // Each JS key lands in the extra of the same name, except icon, which becomes thumb.
        assertEquals(listOf("http://shop.test", "/sdcard/i.png", "/pages/item?id=1", "gh_1"),
                listOf("url", "thumb", "path", "userName").map { card.getStringExtra(it) })
        assertEquals(listOf(200, "success"), weChatAnswers(mini, RESULT_OK))
        // shareImage takes a target and Base64 data; the decoded bytes travel as the image extra.
        val (_, picture) = toWeChat("shareImage", 0, Base64.encodeToString(image, Base64.DEFAULT))
        assertArrayEquals(image, picture.getSerializableExtra("image") as ByteArray)
    }

    @Test
    fun logsInWithWeChat() {
        call(weChat, "auth", answers)
        idle()
        // auth uses the Chinese not-installed message.
        assertEquals(listOf(0, "您还没有安装微信"), answers.calls.removeAt(0))
        installWeChat()
        // A cancelled login answers -1 and a custom result code answers 0; only RESULT_OK answers
        // 200.
        assertEquals(-1, weChatAnswers(toWeChat("auth").first, RESULT_CANCELED)[0])
        assertEquals(0, weChatAnswers(toWeChat("auth").first, RESULT_FIRST_USER)[0])
        val (auth, _) = toWeChat("auth")
        val answer = weChatAnswers(auth, RESULT_OK, Intent().putExtra("openid", "o1").putExtra("unionid", "u1"))
        assertEquals(200, answer[0])
        // The openid and unionid extras come back as a map in the second argument.
        assertEquals(hashMapOf("openid" to "o1", "unionid" to "u1"), (answer[1] as JavaOnlyMap).toHashMap())
    }

    @Test
    fun sharesAnImageArray() {
        call(weChat, "shareWithImageArray", JavaOnlyArray.of("x"), answers)
        // Without WeChat this method only shows a toast; answers stays empty, as the final check
        // shows.
        assertTrue(ShadowToast.showedToast("您还没有安装微信"))
        installWeChat()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(image)))
            // One Base64 item and one URL; the URL is fetched off the main thread, so until()
            // waits for the chooser.
            call(weChat, "shareWithImageArray", JavaOnlyArray.of(Base64.encodeToString(image, Base64.DEFAULT), server.url("/a.png").toString()), answers)
            until { shadowOf(activity).peekNextStartedActivity() != null }
        }
        // One answer covers the whole batch, (300, success), unlike the 200 of the single shares.
        assertEquals(listOf(listOf(300, "success")), answers.calls)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, chooser.action)
        // Both items become files holding the same bytes, one decoded and one downloaded.
        val files = chooser.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { File(it.path!!).readBytes().toList() }
        assertEquals(listOf(image.toList(), image.toList()), files)
    }
}
