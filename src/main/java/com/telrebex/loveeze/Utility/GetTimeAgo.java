/*
 * Turns a UTC date-time string into a relative phrase such as "just now", "5 minutes ago" or
 * "yesterday", falling back to a full date for anything three weeks old or older.
 */
package com.telrebex.loveeze.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GetTimeAgo {
    public String getpostTime(String created_at) {

        SimpleDateFormat postTime = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        postTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The current time goes through the same format and parse so both values share the UTC
        // zone and whole-second precision before subtraction.
        String currentTimes = postTime.format(new Date());
        Date posttime = null;
        Date currenttime = null;
        try {
            posttime = postTime.parse(created_at);
            currenttime = postTime.parse(currentTimes);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        long postmills = posttime.getTime();
        long currentmills = currenttime.getTime();
        long difference = currentmills - postmills;

        if (difference < 60 * 1000) {
            return "just now";
        } else if (difference < 2 * 60 * 1000) {
            return "a min ago";
        } else if (difference < 50 * 60 * 1000) {
            // Integer division truncates: a difference of 150,000 ms gives 150000 / 60000 = 2
            // minutes ago.
            return difference / (60 * 1000) + " minutes ago";
        } else if (difference < 90 * 60 * 1000) {
            return "an hour ago";
        } else if (difference < 24 * 60 * 60 * 1000) {
            return difference / (60 * 60 * 1000) + " hours ago";
        } else if (difference < 48 * 60 * 60 * 1000) {
            return "yesterday";
        } else if (difference < 7 * 24 * 60 * 60 * 1000) {
            return difference / (24 * 60 * 60 * 1000) + " days ago";
        } else if (difference < 14 * 24 * 60 * 60 * 1000) {
            return "a week ago";

        } else if (difference < 21 * 24 * 60 * 60 * 1000) {
            // Only differences of 14 to just under 21 days reach here, so this always yields "2
            // weeks ago".
            return difference / (7 * 24 * 60 * 60 * 1000) + " weeks ago";

        } else {
            Date mdate = null;
            try {
                mdate = postTime.parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // This formatter has no zone set, so the date is rendered in the device's default time
            // zone.
            return new SimpleDateFormat("E, dd MMM yyyy").format(mdate);

        }
    }
}
