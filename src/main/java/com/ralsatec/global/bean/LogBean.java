/*
 * Plain holder of one log line with its time stamp, tag, message and level, filled through setters
 * and read through getters; each field stays null or 0 until set.
 */
package com.ralsatec.global.bean;

/**
 * One SDK log line as LogTable stores it.
 */
public class LogBean {

    private long timeStamp;

    private String tag;

    private String message;

    /**
     * The level is kept as free text, so this class accepts any string.
     */
    private String level;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
