/*
 * Holds one message-board entry as plain strings: message id, nickname, device udid, post time,
 * text, creation date, user id and source. Each field has a getter and setter. No field is parsed
 * or checked.
 */
package com.ralnevel.android.eventedge.messageboard;

public class MessageVO {
    private String message_id;
    private String nick_name;
    private String udid;
    private String post_time;
    private String message_text;
    private String created_date;
    private String user_id;
    private String source;

    /**
     * created_date is not taken here and stays null until setCreated_date is called.
     */
    public MessageVO(String message_id, String nick_name, String udid,
                     String post_time, String message_text, String user_id, String source) {
        this.message_id = message_id;
        this.nick_name = nick_name;
        this.udid = udid;
        this.post_time = post_time;
        this.message_text = message_text;
        this.user_id = user_id;
        this.source = source;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSource() {
        return source;
    }

    /**
     * The parameter named feed_type is stored as the source field that getSource returns.
     */
    public void setSource(String feed_type) {
        this.source = feed_type;
    }
}
