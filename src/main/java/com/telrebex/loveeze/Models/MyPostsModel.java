/*
 * Holds one post row exactly as the backend sent it, as plain Strings. Callers build it with a
 * single sixteen-argument constructor. Afterwards only post_liked can be changed, through its
 * setter, while every other field is read-only.
 */
package com.telrebex.loveeze.Models;

/**
 * One post in a grid of posts, as received from the backend; counts are kept as Strings.
 */
public class MyPostsModel {
    String thumbnail;
    String type;
    String auth_id;
    String post_id;
    String views;
    String caption;
    String time;
    String share;
    String url;
    String comments;
    String likes;
    String user_dp;
    String name;
    /**
     * The only field with a setter, so a like state shown from this object can be updated in
     * place.
     */
    String post_liked;
    String self;
    String token;

    /**
     * All sixteen parameters are Strings, so passing them in the wrong order still compiles and
     * silently swaps fields; callers must follow this exact order.
     */
    public MyPostsModel(String thumbnail, String type, String auth_id, String post_id, String views, String caption, String time, String share, String url, String comments, String likes, String user_dp, String name, String post_liked, String self, String token) {
        this.thumbnail = thumbnail;
        this.type = type;
        this.auth_id = auth_id;
        this.post_id = post_id;
        this.views = views;
        this.caption = caption;
        this.time = time;
        this.share = share;
        this.url = url;
        this.comments = comments;
        this.likes = likes;
        this.user_dp = user_dp;
        this.name = name;
        this.post_liked = post_liked;
        this.self = self;
        this.token = token;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getViews() {
        return views;
    }

    public String getCaption() {
        return caption;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getComments() {
        return comments;
    }

    public String getLikes() {
        return likes;
    }

    public String getUser_dp() {
        return user_dp;
    }

    public String getName() {
        return name;
    }

    public String getPost_liked() {
        return post_liked;
    }

    public String getSelf() {
        return self;
    }

    public String getToken() {
        return token;
    }

    /**
     * No value check is made here; whatever string is passed replaces the stored one.
     */
    public void setPost_liked(String post_liked) {
        this.post_liked = post_liked;
    }
}
