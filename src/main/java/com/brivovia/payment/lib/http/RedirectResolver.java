package com.brivovia.payment.lib.http;

import org.apache.http.HttpResponse;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a redirect that a page asks for in its body, an HTML meta refresh
 * (&lt;meta http-equiv="refresh" content="0;url=..."&gt;). HTTP 3xx redirects are left to the
 * client and to HttpConnection's own Location handling.
 */
class RedirectResolver {

    private static final Pattern META_REFRESH = Pattern.compile(
            "<meta[^>]+http-equiv\\s*=\\s*[\"']?refresh[\"']?[^>]*content\\s*=\\s*[\"']?\\s*\\d*\\s*;\\s*url\\s*=\\s*([^\"'>\\s]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * @return the absolute URL to load next, or "" when the body asks for no redirect
     */
    static String resolve(String body, HttpResponse response, String url) {
        if (body == null) {
            return "";
        }
        Matcher m = META_REFRESH.matcher(body);
        if (!m.find()) {
            return "";
        }
        String target = m.group(1).replace("&amp;", "&");
        try {
            target = new URL(new URL(url), target).toString();
        } catch (Exception e) {
            // a target that can't be resolved against url is used as written
        }
        // A page that refreshes to itself is not followed, or the caller would loop.
        return target.equals(url) ? "" : target;
    }
}
