/*
 * Exercises the update download. showDownloadDialog checks the storage permission, then downloads
 * the APK from a MockWebServer into the app's files dir while a dialog tracks progress. It then
 * hands the file to the package installer through a content URI. A failure closes the dialog with
 * a toast, and a refused permission downloads nothing.
 */
package com.jaltenia.utils

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyMap
import com.jaltenia.BridgeTest
import com.jaltenia.R
import com.jaltenia.until
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadTest : BridgeTest() {
    private val server = MockWebServer()
    /**
     * 40000 bytes, or about five 8192-byte buffers, so progress moves in several steps.
     */
    private val apk = ByteArray(40000) { it.toByte() }

    @After
    fun stop() = server.shutdown()

    /**
     * The default version 2.0 names the file ibuy2.0.apk.
     */
    private fun download(version: String = "2.0") =
            call(tools, "showDownloadDialog", JavaOnlyMap.of("versionName", version, "downloadUrl", server.url("/app.apk").toString()))

    private fun grant() = shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)

    private fun answerPermission(result: Int) {
        // Pausing and resuming around the result mimics the system permission dialog covering the
        // activity.
        controller.pause()
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(result))
        controller.resume()
    }

    @Test
    fun downloadsShowsProgressAndInstalls() {
        grant()
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        download()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val install = dialog.findViewById<Button>(R.id.install)
        // The install button appears only once the download has finished; until() lets the network
        // thread keep running meanwhile.
        until { install.visibility == View.VISIBLE }
        assertEquals("安装", install.text)
        // 40000 of 40000 bytes shows as 100 % and a full bar.
        assertEquals("100 %", dialog.findViewById<TextView>(R.id.persent).text)
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.progress).progress)
        assertArrayEquals(apk, File(activity.filesDir, "ibuy2.0.apk").readBytes())
        val installer = shadowOf(activity).nextStartedActivity
        // The installer gets a content URI under the com.jaltenia.provider authority, not a file
        // path.
        assertEquals("content://com.jaltenia.provider/files/ibuy2.0.apk", installer.data.toString())
        assertEquals("application/vnd.android.package-archive", installer.type)
        // a version name that leaves the files dir downloads nothing
        download("/../../../escape")
        // No new dialog opened, and the server still saw only the first request.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(1, server.requestCount)
    }

    @Test
    fun httpErrorDismissesTheDialog() {
        grant()
        server.enqueue(MockResponse().setResponseCode(404))
        download()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // A 404 closes the dialog and shows the same 请求失败 text that HTTP failure code 2 carries.
        until { !dialog.isShowing }
        assertTrue(ShadowToast.showedToast("请求失败"))
    }

    @Test
    fun asksForThePermission() {
        server.enqueue(MockResponse().setResponseCode(404))
        download()
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        answerPermission(PERMISSION_DENIED)
        assertTrue(ShadowToast.showedToast("请求权限失败！请到设置-应用管理/权限管理下设置权限"))
        // A denied permission sends no request at all.
        assertEquals(0, server.requestCount)
        download()
        grant()
        // Granting after the request starts the pending download; the queued 404 only proves that
        // the request was sent.
        answerPermission(PERMISSION_GRANTED)
        until { server.requestCount == 1 }
    }
}
