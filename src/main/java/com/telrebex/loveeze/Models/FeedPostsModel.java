/*
 * Mutable holder for one feed post: the constructor sets all eighteen fields, and each field has a
 * getter and a setter, with no validation. HomeFragment fills one from each JSON post in a feed
 * answer and keeps every value except following_clicked as a string. It later overwrites
 * post_liked when a like state comes back from another screen.
 */
package com.telrebex.loveeze.Models;

public class FeedPostsModel {
    String auth_id;
    String post_id;
    String views;
    String type;
    String caption;
    String time;
    String share;
    String url;
    String thumbnail;
    /**
     * comments and likes are filled from the JSON keys "Comments" and "Likes", which start with
     * capital letters.
     */
    String comments;
    String likes;
    /**
     * Filled from the JSON key "profile_url" in HomeFragment, not from a key named user_dp.
     */
    String user_dp;
    String name;
    /**
     * Replaced by the "isliked" extra in HomeFragment.onActivityResult, which then refreshes the
     * adapter so the new state is shown.
     */
    String post_liked;
    String following_feed;
    String following;
    /**
     * Boxed Boolean, so it holds null if a caller passes null; HomeFragment always constructs it
     * as false.
     */
    Boolean following_clicked;
    /**
     * Taken from the JSON key "token".
     */
    String usertoken;



    /**
     * The parameter order differs from the assignment order below: following_feed comes before
     * following in the signature, and callers must follow the signature. Both are Strings, so
     * passing them swapped compiles without warning.
     */
    public FeedPostsModel(String auth_id, String post_id, String views, String type, String caption, String time, String share, String url, String thumbnail, String comments, String likes, String user_dp, String name, String post_liked,String following_feed,String following,Boolean following_clicked,String usertoken) {
        this.auth_id = auth_id;
        this.post_id = post_id;
        this.views = views;
        this.type = type;
        this.caption = caption;
        this.time = time;
        this.share = share;
        this.url = url;
        this.thumbnail = thumbnail;
        this.comments = comments;
        this.likes = likes;
        this.user_dp = user_dp;
        this.name = name;
        this.post_liked = post_liked;
        this.following=following;
        this.following_feed=following_feed;
        this.following_clicked=following_clicked;
        this.usertoken=usertoken;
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

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public String getTime() {
        return time;
    }

    public String getShare() {
        return share;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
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

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setUser_dp(String user_dp) {
        this.user_dp = user_dp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost_liked(String post_liked) {
        this.post_liked = post_liked;
    }

    public String getFollowing_feed() {
        return following_feed;
    }

    public void setFollowing_feed(String following_feed) {
        this.following_feed = following_feed;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public Boolean getFollowing_clicked() {
        return following_clicked;
    }

    public void setFollowing_clicked(Boolean following_clicked) {
        this.following_clicked = following_clicked;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }
}
