/*
 * Runs real GETs against a MockWebServer through HttpCall and records, in order, what HttpCallback
 * and FileDownLoadHandler report. The success cases check that the body arrives on the main
 * Looper. The failure cases pin each error code to its message, and every case ends with onFinish.
 */
package com.jaltenia.net

import android.os.Looper
import com.jaltenia.until
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HttpCallbackTest {
    private val server = MockWebServer()
    private val outcome: MutableList<Any> = CopyOnWriteArrayList()

    @After
    fun stop() = server.shutdown()

    private val text = object : HttpCallback() {
        override fun onSuccess(result: String) {
            outcome.addAll(listOf(result, Looper.myLooper() == Looper.getMainLooper()))
        }

        override fun onFailure(msg: String, errorCode: Int) {
            outcome.addAll(listOf(errorCode, msg))
        }

        override fun onFinish() {
            outcome += "finish"
        }
    }

    /**
     * Forwards failure and finish to text, so both handlers leave the same trail in outcome.
     */
    private val file = object : FileDownLoadHandler(File.createTempFile("download", ".apk")) {
        override fun onSuccess(file: File) {
            outcome += file.readText()
        }

        // Progress is ignored; only the final file content is checked.
        override fun onProgress(current: Long, total: Long) {}

        override fun onFailure(msg: String, errorCode: Int) = text.onFailure(msg, errorCode)

        override fun onFinish() = text.onFinish()
    }

    /**
     * A null response shuts the server down first, so the GET finds nothing listening. Every case
     * waits for finish, which failures also produce.
     */
    private fun get(response: MockResponse?, callback: HttpCallback): List<Any> {
        outcome.clear()
        if (response == null) server.shutdown() else server.enqueue(response)
        HttpCall.downLoad(server.url("/").toString(), callback)
        until { outcome.lastOrNull() == "finish" }
        return outcome.toList()
    }

    @Test
    fun deliversTheBodyOnTheCreatingThread() {
        assertEquals(listOf("ok", true, "finish"), get(MockResponse().setBody("ok"), text))
        assertEquals(listOf("apk", "finish"), get(MockResponse().setBody("apk"), file))
    }

    @Test
    fun reportsFailuresFromTheTable() {
        // A 500 status gives code 2; an empty body gives 3 for both handlers; a body cut off
        // mid-stream or a refused connection gives 1.
        assertEquals(listOf(2, "请求失败", "finish"), get(MockResponse().setResponseCode(500), text))
        assertEquals(listOf(3, "数据异常", "finish"), get(MockResponse().setBody(""), text))
        assertEquals(listOf(3, "数据异常", "finish"), get(MockResponse().setBody(""), file))
        assertEquals(listOf(1, "请求失败，请重试", "finish"),
                get(MockResponse().setBody("apk").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY), file))
        assertEquals(listOf(1, "请求失败，请重试", "finish"), get(null, text))
    }
}
