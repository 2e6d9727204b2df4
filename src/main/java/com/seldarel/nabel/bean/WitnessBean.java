/*
 * Holds one community post as read: author fields, media as a video link plus image paths, topic
 * tags and comments. The client changes only the like and favourite flags, the four counters, and
 * a comment's name and text, all through setters; everything else is read-only.
 */
package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Community post with its author, media, topics, counters and comments. Flags is_mine, is_giveup
 * (liked) and is_fav are "1" for set.
 */
public class WitnessBean {
    private String id;
    /**
     * user_id names the author, apart from the post id and from is_mine.
     */
    private String user_id;
    private String realname;
    private String headimg;
    private String create_time;
    private String content;
    private String address;
    /**
     * A post can carry a video link and an image list side by side; nothing here makes one exclude
     * the other.
     */
    private String video_url;
    private List<String> img_list;
    private List<TopicListBean> topic_list;
    private List<CommentListBean> comment_list;
    /**
     * The flags are strings rather than booleans; their setters write the new text value.
     */
    private String is_mine;
    private String is_giveup;
    /**
     * Mirrors the flag that a WitnessFav answer returns.
     */
    private String is_fav;
    /**
     * Counters are ints with setters, so the client can change them in place without reading the
     * post again.
     */
    private int giveup_count;
    private int comment_count;
    /**
     * ShareBean also carries a share_count, the new count after sharing.
     */
    private int share_count;
    private int fav_count;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<String> getImg_list() {
        return img_list;
    }

    public List<TopicListBean> getTopic_list() {
        return topic_list;
    }

    public List<CommentListBean> getComment_list() {
        return comment_list;
    }

    public String getIs_mine() {
        return is_mine;
    }

    public String getIs_giveup() {
        return is_giveup;
    }

    public void setIs_giveup(String is_giveup) {
        this.is_giveup = is_giveup;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public int getGiveup_count() {
        return giveup_count;
    }

    public void setGiveup_count(int giveup_count) {
        this.giveup_count = giveup_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    /**
     * Topic tag of a post.
     */
    public static class TopicListBean {
        /**
         * Topic id and title as text, the same two fields that TopicBean carries.
         */
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Comment of a post; is_mine "1" lets the author delete it.
     */
    public static class CommentListBean {
        /**
         * The comment id is text, and is_mine here belongs to the comment, not to the post.
         */
        private String id;
        private String realname;
        private String comment;
        private String is_mine;

        public String getId() {
            return id;
        }

        public String getRealname() {
            return realname;
        }

        /**
         * realname and comment have setters, so a comment row can be filled in or edited on the
         * client.
         */
        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getIs_mine() {
            return is_mine;
        }
    }
}
