/*
 * Streams an OkHttp response to disk on the network thread and posts each step to the handler
 * inherited from HttpCallback. Because every report goes through that one handler, listeners see
 * all progress updates first, then either success and finish or a single failure.
 */
package com.jaltenia.net

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Response

/**
 * Writes the response body into file, reporting onProgress(current, total) as it goes, then
 * onSuccess(file); failures reach onFailure as HttpCallback reports them. All on the Looper of the
 * constructing thread.
 */
abstract class FileDownLoadHandler(val file: File) : HttpCallback() {

    abstract fun onSuccess(file: File)

    abstract fun onProgress(current: Long, total: Long)

    override fun onSuccess(result: String) = onSuccess(File(result))

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            response.close()
            // Code 2 covers a non-2xx status or a missing body; HttpCallbackTest expects a 500 to
            // surface as 2, 请求失败, then finish.
            handler.post { callFailure(2) }
            return
        }
        // OkHttp gives -1 when the length is unknown, and that -1 reaches onProgress unchanged.
        val total = body.contentLength()
        var current = 0L
        try {
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        current += read
                        // Copied because the lambda runs later; capturing current itself would
                        // make every update show the final count.
                        val done = current
                        handler.post { onProgress(done, total) }
                        read = input.read(buffer)
                    }
                }
            }
        } catch (e: IOException) {
            handler.post { callFailure(1) }
            return
        }
        handler.post {
            // A readable but empty body is failure code 3, not success: setBody("") yields 3,
            // 数据异常, finish.
            if (current == 0L) {
                callFailure(3)
            } else {
                onSuccess(file)
                onFinish()
            }
        }
    }
}
