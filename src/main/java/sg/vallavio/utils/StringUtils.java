/*
 * Null-tolerant string checks, plus UTF-8 URL encoding and decoding that return the input
 * unchanged if the charset lookup throws.
 */
package sg.vallavio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {
    public static String EmptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * A null input counts as not empty here; IsNullOrEmpty adds the null test itself.
     */
    public static boolean IsEmpty(String input) {
        if (input == null) {
            return false;
        }
        return "".equals(input) || input.length() == 0;
    }

    /**
     * Returns true if any input is null or empty. With no arguments the loop runs zero times and
     * the result is false.
     */
    public static boolean IsNullOrEmpty(String... inputs) {
        if (inputs.length == 1) {
            return inputs[0] == null || IsEmpty(inputs[0]);
        }
        for (String input : inputs) {
            if (input == null || IsEmpty(input)) {
                return true;
            }
        }
        return false;
    }

    // Safer URLEncoder  with UTF8 encoding
    public static String URLEncode(String input) {
        try {
            // URLEncoder uses form encoding, and the replacements turn it into percent-encoding.
            // For example, "a b*~" encodes to "a+b*%7E" and ends as "a%20b%2A~". A literal "+" in
            // the input is already "%2B", so only spaces are changed by the first replacement.
            return URLEncoder.encode(input, "UTF8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException ex) {
            return input;
        }
    }

    public static String URLDecode(String input) {
        try {
            // URLDecoder still reads "+" as a space, matching form encoding.
            return URLDecoder.decode(input, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            return input;
        }
    }

    public static String getUrlString(URL url) {
        return url == null ? null : url.toString();
    }
}
