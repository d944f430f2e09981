/*
 * Shows a full-screen, non-cancelable dialog with the launch layout over an activity and later
 * dismisses it, doing both on that activity's UI thread. The singleton keeps the dialog and a weak
 * reference to the activity given to show, so hide can be called with null and still find its
 * host. hide does nothing unless show has created a dialog first.
 */
package com.jaltenia.utils

import android.app.Activity
import android.app.Dialog
import android.os.Build
import com.jaltenia.R
import java.lang.ref.WeakReference

object SplashScreen {
    private var mSplashDialog: Dialog? = null
    /**
     * Held weakly so this singleton does not keep the activity alive.
     */
    private var mActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun show(activity: Activity?) {
        if (null == activity) return
        mActivity = WeakReference(activity)
        activity.runOnUiThread {
            if (!activity.isFinishing) {
                mSplashDialog = Dialog(activity, R.style.AppThemeFullScreen)
                mSplashDialog!!.setContentView(R.layout.launch_screen)
                mSplashDialog!!.setCancelable(false)
                if (!mSplashDialog!!.isShowing) {
                    mSplashDialog!!.show()
                }
            }
        }
    }

    @JvmStatic
    fun hide(activity: Activity?) {
        var activity = activity
        if (activity == null) {
            if (mActivity == null) {
                return
            }
            // Falls back to the activity from the last show, which is null if it was collected.
            activity = mActivity!!.get()
        }
        if (activity == null) {
            return
        }
        if (mSplashDialog == null) {
            return
        }
        val hostActivity: Activity = activity
        hostActivity.runOnUiThread {
            if (mSplashDialog != null && mSplashDialog!!.isShowing) {
                // isDestroyed exists only from API 17, so older devices treat the activity as not
                // destroyed.
                val activityIsDestroyed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) hostActivity.isDestroyed else false
                if (!hostActivity.isFinishing && !activityIsDestroyed) {
                    mSplashDialog!!.dismiss()
                }
                // Cleared even when dismiss is skipped, so later hide calls return early and the
                // next show builds a fresh dialog.
                mSplashDialog = null
            }
        }
    }
}
