// Stand-in for the Easemob/Hyphenate customer-service SDK's chat manager: conversations and their
// messages, kept in memory by conversation id.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();

    public Conversation getConversation(String id) {
        return conversations.computeIfAbsent(id, key -> new Conversation());
    }

    public void saveMessage(Message message) {
        getConversation(message.to).messages.add(message);
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    /** The service side's part, played here by a test or a run: a message from it, and its official account if it gives one. */
    public void receive(String conversationId, String text, OfficialAccount account) {
        Conversation conversation = getConversation(conversationId);
        if (account != null) conversation.officialAccount = account;
        Message message = new Message(text, conversationId);
        message.unread = true;
        conversation.messages.add(message);
        for (MessageListener listener : listeners) listener.onMessage(Collections.singletonList(message));
    }

    public interface MessageListener {
        void onMessage(List<Message> messages);
    }

    public static class Conversation {
        final List<Message> messages = new ArrayList<>();
        OfficialAccount officialAccount;

        public int unreadMessagesCount() {
            int count = 0;
            for (Message message : messages) if (message.unread) count++;
            return count;
        }

        public void markAllMessagesAsRead() {
            for (Message message : messages) message.unread = false;
        }

        public OfficialAccount officialAccount() {
            return officialAccount;
        }

        public List<Message> getAllMessages() {
            return messages;
        }
    }

    public static class OfficialAccount {
        private final String name;

        public OfficialAccount(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
