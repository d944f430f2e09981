// Stand-in for the Easemob/Hyphenate customer-service SDK's content factory and the contents it makes:
// visitor info, queue identity and order card, each keeping the fields it is given.
package com.hyphenate.helpdesk.model;

public class ContentFactory {
    public static VisitorInfo createVisitorInfo(Object base) {
        return new VisitorInfo();
    }

    public static QueueIdentityInfo createQueueIdentityInfo(Object base) {
        return new QueueIdentityInfo();
    }

    public static OrderInfo createOrderInfo(Object base) {
        return new OrderInfo();
    }

    public static class VisitorInfo extends Content {
        public VisitorInfo nickName(String name) {
            return (VisitorInfo) set("nickName", name);
        }

        public VisitorInfo phone(String phone) {
            return (VisitorInfo) set("phone", phone);
        }
    }

    public static class QueueIdentityInfo extends Content {
        public QueueIdentityInfo queueName(String name) {
            return (QueueIdentityInfo) set("queueName", name);
        }
    }

    public static class OrderInfo extends Content {
        public OrderInfo title(String value) {
            return (OrderInfo) set("title", value);
        }

        public OrderInfo orderTitle(String value) {
            return (OrderInfo) set("orderTitle", value);
        }

        public OrderInfo price(String value) {
            return (OrderInfo) set("price", value);
        }

        public OrderInfo desc(String value) {
            return (OrderInfo) set("desc", value);
        }

        public OrderInfo imageUrl(String value) {
            return (OrderInfo) set("imageUrl", value);
        }

        public OrderInfo itemUrl(String value) {
            return (OrderInfo) set("itemUrl", value);
        }
    }
}
