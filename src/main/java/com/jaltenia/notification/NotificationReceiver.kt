/*
 * Handles the notification tap by opening the chat screen in a new task. The title is the
 * conversation's official account name when one exists. Otherwise the default name is used.
 */
package com.jaltenia.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.jaltenia.utils.huanxin.ChatActivity

class NotificationReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return

        try {
            var conversation = ChatClient.getInstance().chatManager().getConversation("YOUR_SERVICE_IM_NUMBER")
            // This default title is kept when the conversation has no official account.
            var name: String = "爱买客服"
            if(conversation.officialAccount() != null){
                name = conversation.officialAccount().name
            }

            // The new-task flag is needed because a receiver's context is not an Activity.
            context.startActivity(IntentBuilder(context)
                    .setTargetClass(ChatActivity::class.java)
                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                    .setShowUserNick(true)
                    .setTitleName(name)
                    .build()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }catch (e: Exception) {
            // Any exception from the lookup or the launch is only printed, so the tap then opens
            // nothing.
            e.printStackTrace()
        }

    }
}
