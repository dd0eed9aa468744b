/*
 * Holds the fields of one log event for the formatters and file records, with two derived values.
 * The tag falls back to the module, and the class name falls back to module and action joined by
 * an underscore. The time stamp is filled in when the object is built. Every other field stays
 * null or zero until its setter is called.
 */
package com.brivovia.sdk.core.log;

import com.brivovia.log.util.LogFileUtil;

import java.util.Date;

/**
 * One log event.
 * <p/>
 * Levels: 1 debug, 2 info, 3 warning, 4 error, 5 action/report, 6 and 7 fatal (Java, native).
 * Types: 1 sys, 2 stat, 3 mark, 4 fatal, 5 anr.
 */
public class LogEvent {

    private String tag;
    private String module;
    private String action;
    private String className;
    private String code;
    private int level;
    private int type;
    /**
     * Formatted when the event object is constructed, not when it is written or uploaded.
     * setErrTime replaces it, for example with the time stored in a record.
     */
    private String errTime = LogFileUtil.formatDate(new Date());
    private String detail;
    private String message;
    private String network;
    private String gameId;
    private String status;
    private long duration;

    public String getTag() {
        // An unset tag yields the module, so a tag is always reported whenever a module is set.
        return tag != null ? tag : module;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The class read back from a record, or module_action for a new event.
     */
    public String getClassName() {
        // For example, module "Pay" with action "" gives "Pay_". If the action is null, string
        // concatenation yields "Pay_null".
        return className != null ? className : module + "_" + action;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getErrTime() {
        return errTime;
    }

    public void setErrTime(String errTime) {
        this.errTime = errTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
