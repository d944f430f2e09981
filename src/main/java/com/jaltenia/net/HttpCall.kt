/*
 * Keeps one OkHttpClient for the app, which Tools shares for its blocking calls, and starts
 * asynchronous GETs whose outcome goes to an OkHttp Callback.
 */
package com.jaltenia.net

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpCall {
    val client = OkHttpClient()

    /** Starts a GET of url, whose outcome reaches callback; the returned Call can cancel it. */
    @JvmStatic
    fun downLoad(url: String, callback: Callback): Call {
        val call = client.newCall(Request.Builder().url(url).build())
        call.enqueue(callback)
        return call
    }
}
