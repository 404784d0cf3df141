/*
 * Carries one notification row as Strings: who acted, the kind of action and when, plus the full
 * set of fields of the post it concerns, so a tap can show that post without another request. It
 * has no setters, so every value is fixed when the object is built.
 */
package com.telrebex.loveeze.Models;

/**
 * One notification: who did it (name, user_dp, user_auth_id), what (notification_type "1" like, "2" comment, anything else follow) and when, with the fields of the post it concerns.
 */
public class NotificationModel {
    /**
     * Compared as text, so "1" and " 1" are different kinds.
     */
    String notification_type;
    String name;
    /**
     * NotificationsFragment fills this from the JSON key "profile_url", not "user_dp".
     */
    String user_dp;
    String user_auth_id;
    String notification_time;
    String post_id;
    /**
     * Unlike user_auth_id, which belongs to the acting user, this is among the post's fields.
     */
    String auth_id;
    String post_username;
    String post_userDp;
    String caption;
    /**
     * Filled from the capitalised JSON keys "Likes" and "Comments".
     */
    String likes;
    String comments;
    /**
     * Unlike MyPostsModel, there is no setter, so this value cannot be changed after construction.
     */
    String post_liked;
    String thumbnail;
    String time;
    String type;
    String views;
    String url;
    String token;

    /**
     * Nineteen String parameters in a fixed order; NotificationsFragment passes its JSON values in
     * exactly this order, and a swap would compile without error.
     */
    public NotificationModel(String notification_type, String name, String user_dp, String user_auth_id, String notification_time, String post_id, String auth_id, String post_username, String post_userDp, String caption, String likes, String comments, String post_liked, String thumbnail, String time, String type, String views, String url, String token) {
        this.notification_type = notification_type;
        this.name = name;
        this.user_dp = user_dp;
        this.user_auth_id = user_auth_id;
        this.notification_time = notification_time;
        this.post_id = post_id;
        this.auth_id = auth_id;
        this.post_username = post_username;
        this.post_userDp = post_userDp;
        this.caption = caption;
        this.likes = likes;
        this.comments = comments;
        this.post_liked = post_liked;
        this.thumbnail = thumbnail;
        this.time = time;
        this.type = type;
        this.views = views;
        this.url = url;
        this.token = token;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public String getName() {
        return name;
    }

    public String getUser_dp() {
        return user_dp;
    }

    public String getUser_auth_id() {
        return user_auth_id;
    }

    public String getNotification_time() {
        return notification_time;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public String getPost_username() {
        return post_username;
    }

    public String getPost_userDp() {
        return post_userDp;
    }

    public String getCaption() {
        return caption;
    }

    public String getLikes() {
        return likes;
    }

    public String getComments() {
        return comments;
    }

    public String getPost_liked() {
        return post_liked;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getViews() {
        return views;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
