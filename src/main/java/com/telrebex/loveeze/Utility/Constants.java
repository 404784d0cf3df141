package com.telrebex.loveeze.Utility;

/**
 * Endpoint URLs for the backend API. Every endpoint is built from BASE_URL, so changing the API
 * host only means editing BASE_URL. STORAGE_URL is a separate host and is not part of any endpoint
 * below. The system properties "loveeze.base_url" and "loveeze.storage_url" point both at another
 * host (the API stand-in on this machine); without them they keep the values below.
 */
public class Constants {
    public static final String STORAGE_URL = System.getProperty("loveeze.storage_url", "https://storage.app.example/");
    public static final String BASE_URL = System.getProperty("loveeze.base_url", "https://www.app.example/api");


    // POST AND FEEDS
    public static final String FEED = BASE_URL + "/feed";

    public static final String INSERTLIKE = BASE_URL + "/like/insert";
    public static final String INSERTCOMMENT = BASE_URL + "/comment/insert";
    public static final String GETCOMMENT = BASE_URL + "/comment";
    public static final String DELETELIKE = BASE_URL + "/like/delete";
    public static final String COMMENTREPORT = BASE_URL + "/report/comment";
    public static final String COMMENTDELETE = BASE_URL + "/comment/delete";
    public static final String VIEWS = BASE_URL + "/post/view";
    public static final String REPORT = BASE_URL + "/report";
    public static final String POSTDELETE = BASE_URL + "/post/delete";
    public static final String UPLOADPOST = BASE_URL + "/post";
    public static final String GETPROFILE = BASE_URL + "/users/profile";
    public static final String MYPOST = BASE_URL + "/post/mypost";
    public static final String UPDATEPROFILE = BASE_URL + "/users/updateprofile";

    /**
     * Login requests go to the register path.
     */
    public static final String LOGIN = BASE_URL + "/users/register";

    //FOLLOW & UNFOLLOW
    public static final String FOLLOW = BASE_URL + "/users/follow";
    public static final String UNFOLLOW = BASE_URL + "/users/unfollow";
    public static final String USERPROFILE = BASE_URL + "/users/getprofile";
    public static final String USERSEARCH = BASE_URL + "/users/search";
    public static final String SUGGESTION = BASE_URL + "/users/suggestion";
    public static final String FOLLOWER = BASE_URL + "/users/follower";
    public static final String FOLLOWING = BASE_URL + "/users/following";
    public static final String FAVOURITE = BASE_URL + "/post/favourite";
    public static final String INTEREST = BASE_URL + "/post/interest";
    public static final String RECOMMEND = BASE_URL + "/post/recommend";

    /**
     * The token update path sits at the API root, not under /users.
     */
    public static final String TOKENUPDATE = BASE_URL + "/updatetoken";

    public static final String NOTIFICATION = BASE_URL + "/notification/get";


    //REFERAL & WITHDRAW
    public static final String EARNING = BASE_URL + "/users/earnings";
    public static final String REFERUSER = BASE_URL + "/refered";
    public static final String PAYMENTREQUEST = BASE_URL + "/paymentrequest";
    /**
     * Reading transactions uses the payment request path with a /get suffix. Writing a request
     * uses the bare path.
     */
    public static final String TRANSACTIONS = BASE_URL + "/paymentrequest/get";


}
