/*
 * Formats a numeric string as a short count, unchanged below 1000, otherwise scaled with a K, M or
 * B suffix; for example "1500" gives "1.5 K".
 */
package com.telrebex.loveeze.Utility;

public class CountConverter {
    double division;
    String resultCount;

    public String Convert(String input) {


        // Throws NumberFormatException for text that is not an int.
        int count = Integer.parseInt(input);
        if (count < 1000) {
            resultCount = String.valueOf(count);
        } else if (count >= 1000 && count < 1000000) {

            division = count / 1000.0;
            resultCount = division + " K";

        } else if (count >= 1000000 && count < 1000000000) {

            division = count / 1000000.0;
            resultCount = division + " M";

        } else if (count >= 1000000000) {

            division = count / 1000000000.0;
            resultCount = division + " B";

        }

        return resultCount;
    }
}
