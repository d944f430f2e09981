/*
 * Exposes a React Native native module, "IBuyTools", that JavaScript calls to hide or show the
 * splash screen, log analytics events, open customer-service chat and read its unread count, and
 * download and install an update APK. The chat entry point shows a progress dialog, registers the
 * account, and on success or error 203 calls login, which opens the chat screen. The APK flow may
 * stop to ask for storage permission; it saves its arguments in readableMap so the permission
 * callback can call showDownloadDialog again. The companion keeps the latest context so sendEvent
 * can emit to JavaScript from static code.
 */
package com.jaltenia.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.hyphenate.chat.ChatClient
import com.jaltenia.R
import com.jaltenia.net.FileDownLoadHandler
import com.jaltenia.net.HttpCall
import com.jaltenia.utils.huanxin.HuanxinUtils
import com.umeng.analytics.MobclickAgent

import java.io.File

import okhttp3.Call

class IBuyToolsModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext), PermissionListener {

    /**
     * Holds the context from the most recently constructed module; until one exists, sendEvent
     * emits nothing because of the safe calls.
     */
    companion object {
        var reactContext: ReactApplicationContext? = null

        fun sendEvent(eventName: String, params: WritableMap?) {
            reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
        }
    }

    /**
     * The request code comes from a fixed string's hash, so onRequestPermissionsResult can
     * recognise the request that showDownloadDialog made.
     */
    var PERMISSIONCODE = "DownLoadModule".hashCode()

    init {
        IBuyToolsModule.reactContext = reactContext
    }

    /**
     * Any denied permission shows a toast and ends the flow. If every permission is granted,
     * including an empty result array, the saved readableMap is passed to showDownloadDialog
     * again. Results for other request codes are ignored, but the method still returns true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?): Boolean {
        if (requestCode == PERMISSIONCODE && grantResults != null) {

            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(currentActivity, "请求权限失败！请到设置-应用管理/权限管理下设置权限", Toast.LENGTH_LONG).show()
                    return true
                }
            }
            showDownloadDialog(readableMap)

        }
        return true
    }

    /**
     * Arguments from the last showDownloadDialog call, kept so the download can resume after the
     * permission prompt.
     */
    var readableMap: ReadableMap? = null
    override fun getName(): String {
        return "IBuyTools"
    }

    @ReactMethod()
    fun hideSplash() {
        SplashScreen.hide(currentActivity)
    }

    @ReactMethod()
    fun showSplash() {
        SplashScreen.show(currentActivity)
    }

    @ReactMethod()
    fun logoutCustomerService() {
        try {
            ChatClient.getInstance().logout(true, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing eventName logs nothing. eventAttributes is used only when its type is a map;
     * otherwise the event is logged without attributes.
     */
    @ReactMethod
    fun UMCounteEvent(readableMap: ReadableMap) {
        if (!readableMap.hasKey("eventName")) {
            return
        }
        var map: ReadableMap? = null
        if (readableMap.hasKey("eventAttributes") && readableMap.getType("eventAttributes") == ReadableType.Map) {
            map = readableMap.getMap("eventAttributes")
        }
        val eventName = readableMap.getString("eventName")
        onEvent(eventName, map)
    }

    fun onEvent(eventName: String, readableMap: ReadableMap?) {
        // With no current activity, the event is dropped.
        val activity = currentActivity ?: return
        if (readableMap == null) {
            MobclickAgent.onEvent(activity, eventName)
        } else {
            val hashMap = readableMap.toHashMap()
            MobclickAgent.onEventObject(activity, eventName, hashMap)
        }
    }

    /**
     * One dialog is reused while the current activity stays the same; it is rebuilt when the owner
     * activity differs.
     */
    var progressDialog: ProgressDialog? = null

    @ReactMethod
    fun openCustomerService(readableMap: ReadableMap) {
        val activity = currentActivity

        if (progressDialog?.ownerActivity != activity && activity != null) {
            progressDialog = ProgressDialog(activity)
            progressDialog?.setOwnerActivity(activity)
        }
        if (activity == null || activity.isFinishing) {
            return
        }
        progressDialog?.show()
        // A session from an earlier login skips registration and opens the chat at once.
        if (ChatClient.getInstance().isLoggedInBefore) {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            HuanxinUtils.toChatActivity(activity, readableMap)
        } else {
            // These defaults apply only when the map lacks the account or password key.
            var account = "123456"
            var password = "123456"
            if (readableMap.hasKey("account")) {
                account = readableMap.getString("account")
            }
            if (readableMap.hasKey("password")) {
                password = readableMap.getString("password")
            }
            ChatClient.getInstance().register(account, password, object : com.hyphenate.helpdesk.callback.Callback {
                override fun onSuccess() {
                    // The dialog is a view, so it is dismissed on the UI thread before the login
                    // starts.
                    UiThreadUtil.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (progressDialog?.isShowing == true) {
                                progressDialog?.dismiss()
                            }
                            this@IBuyToolsModule.login(account, password, readableMap)
                        }
                    })

                }

                override fun onProgress(progress: Int, status: String) {

                }

                override fun onError(errorCode: Int, error: String) {
                    UiThreadUtil.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (progressDialog?.isShowing == true) {
                                progressDialog?.dismiss()
                            }
                            // 203: the account is already registered, so log in directly
                            if (errorCode == 203) {
                                this@IBuyToolsModule.login(account, password, readableMap)
                            } else {
                                Toast.makeText(activity, "网络请求失败", Toast.LENGTH_LONG).show()
                            }
                        }
                    })

                }
            })
        }
    }

    /**
     * Status 200 is reported on both paths. Any exception, such as a missing conversation, reports
     * a count of 0, so JavaScript always gets a callback.
     */
    @ReactMethod
    fun getCustomerServiceuUnreadMessage(callback: Callback) {
        try {
            val chatClient = ChatClient.getInstance()
            val conversation = chatClient.chatManager().getConversation("YOUR_SERVICE_IM_NUMBER")
            val unreadMessagesCount = conversation.unreadMessagesCount()
            callback.invoke(200, unreadMessagesCount)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.invoke(200, 0)
        }
    }

    fun login(account: String, password: String, readableMap: ReadableMap) {
        HuanxinUtils.login(account, password, object : com.hyphenate.helpdesk.callback.Callback {
            override fun onSuccess() {
                // Uses whichever activity is current when login succeeds, not the one that started
                // the flow.
                HuanxinUtils.toChatActivity(currentActivity, readableMap)
            }

            override fun onProgress(progress: Int, status: String?) {

            }

            override fun onError(errorCode: Int, error: String?) {
                // The toast is posted to the UI thread because this callback's thread is not
                // guaranteed.
                UiThreadUtil.runOnUiThread { Toast.makeText(reactApplicationContext, "网络请求失败", Toast.LENGTH_LONG).show() }
            }
        })
    }

    /**
     * Call handle returned by HttpCall.downLoad for the running download.
     */
    var httpCall: Call? = null

    @ReactMethod()
    fun showDownloadDialog(readableMap: ReadableMap?) {
        val activity = currentActivity
        if (readableMap == null || activity == null) {
            return
        }
        this.readableMap = readableMap
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without write permission, it asks asynchronously and returns. The download restarts from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(reactApplicationContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            (activity as PermissionAwareActivity).requestPermissions(permissions, PERMISSIONCODE, this)
            return
        }
        val baseDir = reactApplicationContext.filesDir
        // The APK goes to the app's internal files directory, named from versionName; for example,
        // "2.1" gives "ibuy2.1.apk".
        val file = File(baseDir, "ibuy" + readableMap.getString("versionName") + ".apk")
        // If versionName holds path segments whose canonical form leaves the files directory, the
        // method returns without downloading.
        if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            return
        }
        AlertDialog.Builder(activity).let {
            it.setCancelable(false)
            val inflate = LayoutInflater.from(activity).inflate(R.layout.progress_layout, null)
            val mProgress = inflate.findViewById<ProgressBar>(R.id.progress)
            val relativeLayoutPersent = inflate.findViewById<RelativeLayout>(R.id.relativeLayoutPersent)
            val install = inflate.findViewById<Button>(R.id.install)
            val persent = inflate.findViewById<TextView>(R.id.persent)
            it.setView(inflate)
            val dialog = it.create()
            dialog.show()
            // Sets the dialog width to 83% of the screen width, for example 1080 px gives 896 px,
            // and keeps the window's current height.
            dialog.window.setLayout((activity.resources.displayMetrics.widthPixels * 0.83).toInt(), dialog.window.attributes.height)
            changeMode(file)
            httpCall = HttpCall.downLoad(readableMap.getString("downloadUrl"), object : FileDownLoadHandler(file) {
                override fun onSuccess(file: File) {


                    // Sets mode 755 again on the finished file, which gives other processes read
                    // access. It then shows the install button and starts the installer at once;
                    // the button lets the user start it again.
                    changeMode(file)
                    install.visibility = View.VISIBLE
                    install.text = "安装"
                    install.setTextColor(Color.parseColor("#FFA76E"))
                    install.setOnClickListener {
                        installApk(activity, file)
                    }
                    installApk(activity, file)


                }

                override fun onProgress(current: Long, total: Long) {
                    // The percentage comes from bytes, for example 512 of 2048 gives 25. The label
                    // is moved to bar width × 25 / 100 − 18, so a 400 px bar gives 82.
                    val i = (current * 100.0 / total).toInt()

                    val params = relativeLayoutPersent.layoutParams as LinearLayout.LayoutParams
                    val addWidth = mProgress.width * i / 100
                    params.leftMargin = addWidth - 18
                    // Values above 100 still move the label but leave the text and bar unchanged.
                    if (i > 100) {
                        return
                    }
                    Log.e("addWidth", addWidth.toString())
                    persent.text = i.toString() + " %"
                    mProgress.progress = i
                }

                override fun onFailure(msg: String, errorCode: Int) {

                    // A failure closes the dialog and shows the handler's message.
                    dialog.dismiss()
                    Toast.makeText(reactApplicationContext, msg, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * From Android N, the APK is shared through a FileProvider content URI, using authority
     * packageName + ".provider" and a read grant. Older versions use a file URI. NEW_TASK allows
     * the start from a module context.
     */
    fun installApk(currentActivity: Activity?, apkFile: File?) {
        if (currentActivity == null) {
            return
        }
        var intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(currentActivity, currentActivity.applicationContext.packageName + ".provider", apkFile)
        } else {
            Uri.fromFile(apkFile)
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        currentActivity.startActivity(intent)

    }

    /**
     * Runs chmod 755 as a child process and waits for it. Returns true only when the exit code is
     * 0; any exception returns false.
     */
    fun changeMode(file: File): Boolean {
        try {
            val process = Runtime.getRuntime().exec("chmod 755 " + file)
            val i = process.waitFor()
            return i == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


}
