package sg.vallavio.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls a video id out of youtube.com or youtu.be links.
 */
public class YoutubeIdExtractor {

    /**
     * Non-YouTube links and the bare home page give Failure. Every other YouTube link gives
     * Success, whose value may be null when no id is found.
     */
    public Result<String> extractYoutubeId(String youtubeUrlString) {
        Result<String> result;

        if (youtubeUrlString.contains("youtube.com") || youtubeUrlString.contains("youtu.be")) {

            String extractedId = null;

            // a bare 'www.youtube.com' or 'youtube.com' address (ignoring scheme and slashes)
            // is the home page rather than a video page.
            String homePageString = youtubeUrlString.toLowerCase().replace("/", "").replace("http:", "").replace("https:", "");
            if(homePageString.equals("www.youtube.com") || homePageString.equals("youtube.com"))
                result = new Failure<String>();
            else {
                // handle different cases of return
                if (youtubeUrlString.contains("youtube.com")) {
                    // if the uri contains v= handle normally
                    if (youtubeUrlString.contains("v=")) {
                        // For links carrying "v=", the id is read from the query parameter. It is
                        // null if "v=" appears somewhere other than the query.
                        Uri youtubeUrl = Uri.parse(youtubeUrlString);
                        extractedId = youtubeUrl.getQueryParameter("v");

                    } else { //irregular URL types uses regular expression
                        extractedId = extractWithRegex(youtubeUrlString);

                        //if all else fails, use last 11 characters as a fallback
                        if(extractedId == null && youtubeUrlString.length() >= 11)
                            extractedId = youtubeUrlString.substring(youtubeUrlString.length() - 11, youtubeUrlString.length());
                    }
                } else if (youtubeUrlString.contains("youtu.be")) {
                    // short links carry the id in the path
                    extractedId = extractWithRegex(youtubeUrlString);
                }
                //extractId will be null if it fails to extract
                result = new Success<String>(extractedId);
            }
        } else {
            result = new Failure<String>();
        }
        return result;
    }

    // returns only the Id or it will return null (not throwing exception)
    private String extractWithRegex(String youtubeUrlString) {
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(youtubeUrlString);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
