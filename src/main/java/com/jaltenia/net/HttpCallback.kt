/*
 * Turns OkHttp's background callbacks into onSuccess/onFailure calls that run on the Handler's
 * thread. Each outcome is given an error code, and its message comes from the shared table.
 * onFinish always runs after the outcome.
 */
package com.jaltenia.net

import android.os.Handler

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

abstract class HttpCallback : Callback {

    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this callback;
     * every result below is delivered there.
     */
    var handler = Handler()

    public abstract fun onFailure(msg: String, errorCode: Int)

    public abstract fun onSuccess(result: String)

    open public fun onFinish() {}

    companion object {
        /**
         * Shared by all instances; the only codes raised here are 1 (network or read failure), 2
         * (non-2xx status) and 3 (blank body).
         */
        var error = HashMap<Int, String>()
        init {
            error[1] = "请求失败，请重试"
            error[2] = "请求失败"
            error[3] = "数据异常"
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        handler.post {
            callFailure(1)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            // The body is never read on this path, so it is closed here to release the connection.
            response.close()
            handler.post {
                callFailure(2)
            }
            return
        }

        val data = try {
            // string() reads and closes the whole body; a read error is reported as code 1, the
            // same as a network failure.
            response.body()?.string()
        } catch (e: IOException) {
            handler.post { callFailure(1) }
            return
        }

        if (data.isNullOrBlank()) {
            handler.post {
                callFailure(3)
            }
            return
        }

        handler.post {
            onSuccess(data)
            onFinish()
        }
    }

    fun callFailure(errorCode: Int, msg: String? = null) {
        // An explicit msg wins; otherwise the table message for the code is used, and an unknown
        // code gives an empty string.
        onFailure(msg ?: (error[errorCode] ?: ""), errorCode)
        onFinish()
    }

}
