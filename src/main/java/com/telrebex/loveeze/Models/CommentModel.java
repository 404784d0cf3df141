/*
 * Plain holder for one comment: the constructor sets all seven string fields, and each field has a
 * getter and a setter, with no checks or derived values.
 */
package com.telrebex.loveeze.Models;

public class CommentModel {
    /**
     * Fields are package-private, so classes in the Models package can read them without the
     * getters.
     */
    String comments;
    String profile_url;
    String name;
    String time;
    String curr_user;
    String comment_id;
    String comment_auth_id;


    /**
     * Callers pass seven strings by position, so swapping two of them, such as comment_id and
     * comment_auth_id, still compiles and only shows up as wrong data.
     */
    public CommentModel(String comments, String profile_url, String name, String time, String curr_user,String comment_id, String comment_auth_id) {
        this.comments = comments;
        this.profile_url = profile_url;
        this.name = name;
        this.time = time;
        this.curr_user = curr_user;
        this.comment_id=comment_id;
        this.comment_auth_id=comment_auth_id;

    }

    public String getComments() {
        return comments;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCurr_user() {
        return curr_user;
    }

    public void setCurr_user(String curr_user) {
        this.curr_user = curr_user;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_auth_id() {
        return comment_auth_id;
    }

    public void setComment_auth_id(String comment_auth_id) {
        this.comment_auth_id = comment_auth_id;
    }
}
