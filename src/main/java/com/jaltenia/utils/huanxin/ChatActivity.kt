/*
 * Builds the chat screen from intent extras alone: the title extra becomes the screen title, and
 * the IM-number extra picks the Huanxin conversation to list.
 */
package com.jaltenia.utils.huanxin

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView

import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.jaltenia.R

/** The customer-service chat: titled as the intent says, listing the messages of the conversation it names. */
class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity)
        title = intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME)
        val conversation = ChatClient.getInstance().chatManager().getConversation(intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER))
        // The list is built once from allMessages as plain text rows, so messages that arrive
        // later appear only when the screen is created again; tests read the last row as the
        // newest.
        findViewById<ListView>(R.id.messages).adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, conversation.allMessages.map { it.text })
    }
}
