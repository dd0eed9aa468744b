/*
 * Helpers for HTTP DNS. Two static maps hold IPs keyed by host name, and a set of methods rewrite
 * a URL's host to an IP. putCachedIp writes the request map and drops the host from the resolved
 * map. replaceHostWithCachedIp and replaceUrlHost read only the resolved map, while DnsRequestTask
 * reads the request map through getCachedIp. The map accessors lock on the class, and each rewrite
 * method leaves a URL alone when its host already passes isIpAddress.
 */
package com.brivovia.sdk.core.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UcdnsHelper {
    private static final String DNS_SERVER_PRIMARY = "http://203.0.113.1:8080/httpdns/request";
    private static final String DNS_SERVER_SECONDARY = "http://203.0.113.2:8080/httpdns/request";
    private static final String DNS_SERVER_TERTIARY = "http://203.0.113.3:8080/httpdns/request";
    /**
     * Matches dotted IPv4 text with a first part of 1 to 255 and later parts of 0 to 255, without
     * leading zeros; the pattern is not anchored and is used with find.
     */
    private static Pattern IP_PATTERN = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    /**
     * Host-to-IP map read through getResolvedIp for URL rewriting; putCachedIp removes the host
     * from it.
     */
    static Map<String, String> resolvedIpCache = new HashMap<String, String>();
    /**
     * Host-to-IP map written by putCachedIp and read by getCachedIp; DnsRequestTask puts its value
     * into the query body.
     */
    static Map<String, String> ipOverrideCache = new HashMap<String, String>();//-- 请求用的缓存ip

    public static boolean isIpAddress(String addr) {
        boolean result = false;
        if(!TextUtils.isEmpty(addr) && addr.length() >= 7 && addr.length() <= 15) {
            Matcher mat = IP_PATTERN.matcher(addr);
            result = mat.find();
        }
        return result;
    }

    public static synchronized String getCachedIp(String hostName) {
        return ipOverrideCache.containsKey(hostName) ? ipOverrideCache.get(hostName) : null;
    }

    /**
     * Besides storing the new IP in the request map, this drops the host from resolvedIpCache, so
     * replaceHostWithCachedIp returns null for that host until the resolved map gets a new entry.
     */
    public static synchronized void putCachedIp(String hostName, String ipAddress) {
        if (ipOverrideCache.containsKey(hostName)) {
            ipOverrideCache.remove(hostName);
        }

        if (resolvedIpCache.containsKey(hostName)) {
            resolvedIpCache.remove(hostName);
        }

        ipOverrideCache.put(hostName, ipAddress);
    }

    public static synchronized String getResolvedIp(String hostName) {
        return resolvedIpCache.containsKey(hostName) ? resolvedIpCache.get(hostName) : null;
    }

    public static String getLocalIp(String url){
        return null;
    }

    public static String getHostFromUrl(String urlStr) {
        String urlHost = "";
        try {
            URL url = new URL(urlStr);
            urlHost = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return urlHost;
        }
        return urlHost;
    }
    
    /**
     * 用缓存中的ip替换url中的host
     * 注意：有缓存才替换，缓存的ip不符合ip格式的也替换；没有缓存返回null。
     * */
    public static String replaceHostWithCachedIp(String originUrlStr) {

        URL originUrl;
        try {
            originUrl = new URL(originUrlStr);
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", "replaceHostURLToIpURL originUrlStr: " + originUrlStr);
            e.printStackTrace();
            // A malformed URL returns null, the same result as a host with no resolved IP.
            return null;
        }
        
        String host = originUrl.getHost();
        // A host that is already an IP keeps the original text, which is returned rather than
        // null.
        if (!isIpAddress(host)) {
            // Replace domain with cached ip
            String replacementIP = getResolvedIp(host);
            if (replacementIP == null)
                return null;
            originUrlStr = originUrlStr.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(replacementIP));//只替换host,即第一次出现的host字符串
        }
        return originUrlStr;
    }
    
    /**
     * 用缓存中的ip替换URL中的host，无法替换时返回原URL
     * */
    public static URL replaceUrlHost(URL originUrl)
    {
        String originUrlStr = originUrl.toString(); //-- 将Url转为 "http://" 的String形式
        String targetUrlStr =  replaceHostWithCachedIp(originUrlStr);
        // A new URL is built only when the text changed; null, unchanged text, or a parse failure
        // of the new text all return the caller's URL.
        if(targetUrlStr != null && !originUrlStr.equals(targetUrlStr)) {
            try {
                originUrl = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
                e.printStackTrace();
            }
        }
        return originUrl;
    }
    
    /**
     * 用指定的ip替换url中的host
     * 注意：url的host已经是ip格式时，url不替换。
     * */
    public static URL replaceUrlHostWithIp(URL originUrl, String replacementIP)
    {
        String originUrlStr = originUrl.toString();
        // A null IP, or a host that is already an IP, returns the same text, so the caller's URL
        // object comes back.
        String targetUrlStr =  replaceHostInUrl(originUrlStr, replacementIP);
        if(!originUrlStr.equals(targetUrlStr)) {
            try {
                originUrl = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL targetUrlStr: " + targetUrlStr + " replacementIP: " + replacementIP);
                e.printStackTrace();
            }
        }
        return originUrl;
    }
    
    /**
     * 用指定的ip替换url中的host
     * 注意：url的host已经是ip格式时，url不替换。
     * */
    public static String replaceHostInUrl(String originUrlStr, String replacementIP)
    {
        // With a null IP, or a URL that fails to parse, the input text is returned unchanged.
        if(replacementIP != null) {
            URL originUrl = null;
            try {
                originUrl = new URL(originUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + originUrlStr + " replacementIP: " + replacementIP);
                e.printStackTrace();
                return originUrlStr;
            }

            String host = originUrl.getHost();
            if (!isIpAddress(host)) {
                originUrlStr = originUrlStr.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(replacementIP));
            }
        }
        return originUrlStr;
    }

    /**
     * Does nothing when dnsLog is null; otherwise the host is taken from currentUrl, or is the
     * whole string when it is not a valid URL, and success and reason are stored as given.
     */
    public static void logDnsResult(boolean success, String currentUrl, DnsLog dnsLog, String reason) {
        if(dnsLog != null) {
            try {
                URL url = new URL(currentUrl);
                dnsLog.setHost(url.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                dnsLog.setHost(currentUrl);
            }
            dnsLog.setSuccess(success);
            dnsLog.setReason(reason);
        }
    }
}
