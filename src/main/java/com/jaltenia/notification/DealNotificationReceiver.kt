/*
 * Builds and posts one notification that, when tapped, sends a broadcast to NotificationReceiver.
 * On Android 8.0 and above it first registers a high-importance channel, whose ID the builder must
 * carry. Older versions use the builder without a channel. A null title or content falls back to a
 * default string.
 */
package com.jaltenia.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.jaltenia.R

import java.util.Date
import java.util.Random

class DealNotificationReceiver(mContext: Context) {

    private var mContext: Context? = mContext

    fun openNotification(title: String?, content: String?) {

        // With no context, it returns without showing anything.
        mContext ?: return

        // 跳转意图
        val intent = Intent(mContext, NotificationReceiver::class.java)
        // The request code is random in 0–9999; FLAG_UPDATE_CURRENT makes an existing matching
        // PendingIntent reuse the new intent's extras.
        val pi = PendingIntent.getBroadcast(mContext, Random().nextInt(10000), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        var manager = mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 判断是否为8.0系统
        var builder: NotificationCompat.Builder? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个通知渠道
            val nc = NotificationChannel("iBuyNotification", "爱买店通知", NotificationManager.IMPORTANCE_HIGH)
            // This runs on every call; registering the same channel ID again does not add a second
            // channel.
            manager.createNotificationChannel(nc)
            NotificationCompat.Builder(mContext!!, "iBuyNotification")
        } else {
            NotificationCompat.Builder(mContext)
        }

        builder?.setContentTitle(title ?: "艾买店")
                ?.setContentText(content ?: "接收到一条消息")
                ?.setLargeIcon(BitmapFactory.decodeResource(mContext!!.resources, R.mipmap.ic_launcher))
                ?.setSmallIcon(R.mipmap.ic_launcher)
                ?.setWhen(Date().time)
                ?.setContentIntent(pi)
                ?.setAutoCancel(true)
                ?.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
        // Because the ID is fixed at 100, each new notification replaces the one still shown
        // instead of stacking.
        manager.notify(100, builder?.build())
    }

}
