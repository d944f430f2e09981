/*
 * Helpers for WeChat sharing: a check that a package is installed, plus a blocking image download
 * and a byte writer that both land in uniquely named .jpg files under the external files dir.
 */
package com.jaltenia.wxapi

import android.content.Context
import android.content.pm.PackageManager

import com.jaltenia.net.HttpCall

import java.io.File

import okhttp3.Request

object Tools {

    @JvmStatic
    fun isAppAvailable(context: Context, packageName: String): Boolean {
        try {
            // Flags 0 asks for no extra data; an uninstalled package throws NameNotFoundException,
            // which becomes false.
            context.packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /** Downloads the image at url into a new file in the app's external files dir; null when that fails. */
    @JvmStatic
    fun saveImageToSdCard(context: Context, url: String): File? {
        try {
            // execute blocks the calling thread, so callers must stay off the main thread; use
            // closes the response on every path, including the early return.
            HttpCall.client.newCall(Request.Builder().url(url).build()).execute().use {
                return if (it.isSuccessful) getFile(context, it.body()!!.bytes()) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /** Writes the bytes into a new file in the app's external files dir; null when that fails. */
    @JvmStatic
    fun getFile(context: Context, bytes: ByteArray): File? {
        try {
            // createTempFile puts a unique number between share and .jpg; if getExternalFilesDir
            // returns null, the JVM's default temp dir is used instead.
            val file = File.createTempFile("share", ".jpg", context.getExternalFilesDir(null))
            file.writeBytes(bytes)
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
