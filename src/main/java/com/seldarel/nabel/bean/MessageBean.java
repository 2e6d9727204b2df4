/*
 * Read-only holder for the message centre answer: a list of Message notices, each carrying its own
 * category, read state and delete key.
 */
package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Message centre list.
 */
public class MessageBean {
    private List<Message> list;

    public List<Message> getList() {
        return list;
    }

    /**
     * One notice: msg_type "1" to "3" picks its category, isreaded "2" means unread, link_id
     * deletes it.
     */
    public static class Message {
        private String link_id;
        /**
         * msg_type and isreaded are strings holding codes such as "1" or "2", not numbers.
         */
        private String msg_type;
        private String title;
        private String content;
        /**
         * time is plain display text, not a parsed date.
         */
        private String time;
        private String isreaded;

        public String getLink_id() {
            return link_id;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getIsreaded() {
            return isreaded;
        }
    }
}
