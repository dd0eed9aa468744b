/*
 * Mutable record of one DNS lookup outcome, holding the host, a success flag and a reason text;
 * UcdnsHelper.logDnsResult fills all three fields.
 */
package com.brivovia.sdk.core.dns;

public class DnsLog {
    private String host;
    private boolean success;
    private String reason;

    public String getHost() {
        return host;
    }

    public void setHost(String hostName) {
        this.host = hostName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean result) {
        this.success = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
