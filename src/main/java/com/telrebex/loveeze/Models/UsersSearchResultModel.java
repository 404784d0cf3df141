/*
 * Carries one user search result as four strings set by the constructor; there are getters but no
 * setters, so code outside the package cannot change a result once it is built.
 */
package com.telrebex.loveeze.Models;

public class UsersSearchResultModel {

    public UsersSearchResultModel(String name, String userid, String user_authid, String profile_url) {
        this.name = name;
        this.userid = userid;
        this.user_authid = user_authid;
        this.profile_url = profile_url;
    }

    String name;

    public String getName() {
        return name;
    }

    public String getUserid() {
        return userid;
    }

    public String getUser_authid() {
        return user_authid;
    }

    public String getProfile_url() {
        return profile_url;
    }

    /**
     * Declared after the getters; where fields are declared has no effect on the constructor's
     * argument order.
     */
    String userid;
    String user_authid;
    String profile_url;
}
