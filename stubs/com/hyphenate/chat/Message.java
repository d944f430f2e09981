// Stand-in for the Easemob/Hyphenate customer-service SDK's message: a text, its recipient, its
// attributes and the contents (such as an order card) attached to it.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    final String text, to;
    final Map<String, String> attributes = new HashMap<>();
    final List<Content> contents = new ArrayList<>();
    boolean unread;

    Message(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static Message createTxtSendMessage(String text, String to) {
        return new Message(text, to);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addContent(Content content) {
        contents.add(content);
    }

    public String getText() {
        return text;
    }
}
