// Stand-in for the Easemob/Hyphenate customer-service SDK's message content: the fields it is given.
package com.hyphenate.helpdesk.model;

import java.util.HashMap;

public class Content extends HashMap<String, String> {
    Content set(String field, String value) {
        put(field, value);
        return this;
    }
}
