/*
 * Carries configuration values as plain mutable properties, with a getter and setter per field and
 * a toString that prints every one. The switches such as persistent, dropDelayLog and
 * dropUnauthorizedLog are ints, not booleans, so the meaning of each number is fixed by the code
 * that reads them. Nothing validates or defaults the values beyond Java's 0 and null, so each
 * value a reader relies on must be set explicitly.
 */
package com.mirevia.data.bean;

/**
 * describe 接入方的自定义配置
 */
public class AliConfig {
    /**
     * 包大小
     */
    private int packetLogBytes;

    /**
     * 条数
     */
    private int packetLogCount;

    /**
     * 超时时间
     */
    private int packetTimeout;

    /**
     * 最大可以缓存的日志条数
     */
    private int maxBufferLimit;

    /**
     * 发送线程数
     */
    private int sendThreadCount;

    /**
     * 日志持久化开关
     */
    private int persistent;

    /**
     * 持久化的文件路径
     */
    private String persistentFilePath;

    /**
     * 丢弃超时日志的开关
     */
    private int dropDelayLog;

    /**
     * 丢弃未认证日志的开关
     */
    private int dropUnauthorizedLog;
    /**
     * These four persistence limits, like every other int field here, stay 0 until a setter is
     * called.
     */
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;

    public int getDropDelayLog() {
        return dropDelayLog;
    }

    public int getDropUnauthorizedLog() {
        return dropUnauthorizedLog;
    }

    public int getMaxBufferLimit() {
        return maxBufferLimit;
    }

    public int getPacketLogBytes() {
        return packetLogBytes;
    }

    public int getPacketLogCount() {
        return packetLogCount;
    }

    public int getPacketTimeout() {
        return packetTimeout;
    }

    public int getPersistent() {
        return persistent;
    }

    /**
     * Null when the path was never set.
     */
    public String getPersistentFilePath() {
        return persistentFilePath;
    }

    public int getPersistentForceFlush() {
        return persistentForceFlush;
    }

    public int getPersistentMaxFileCount() {
        return persistentMaxFileCount;
    }

    public int getPersistentMaxFileSize() {
        return persistentMaxFileSize;
    }

    public int getPersistentMaxLogCount() {
        return persistentMaxLogCount;
    }

    public int getSendThreadCount() {
        return sendThreadCount;
    }

    /**
     * Setters store values exactly as given with no range check, so a negative count, size or
     * timeout is kept.
     */
    public void setDropDelayLog(int dropDelayLog) {
        this.dropDelayLog = dropDelayLog;
    }

    public void setDropUnauthorizedLog(int dropUnauthorizedLog) {
        this.dropUnauthorizedLog = dropUnauthorizedLog;
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
        this.maxBufferLimit = maxBufferLimit;
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String persistentFilePath) {
        this.persistentFilePath = persistentFilePath;
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
        this.persistentForceFlush = persistentForceFlush;
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
        this.persistentMaxFileCount = persistentMaxFileCount;
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
        this.persistentMaxFileSize = persistentMaxFileSize;
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
        this.persistentMaxLogCount = persistentMaxLogCount;
    }

    public void setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
    }

    @Override
    public String toString() {
        // Prints the label prefix followed by every field. persistentFilePath is wrapped in
        // quotes, so a missing path prints as "null" with the quotes around it.
        return "接入方的自定义配置：{"
                + "packetLogBytes=" + packetLogBytes
                + ", packetLogCount=" + packetLogCount
                + ", packetTimeout=" + packetTimeout
                + ", maxBufferLimit=" + maxBufferLimit
                + ", sendThreadCount=" + sendThreadCount
                + ", persistent=" + persistent
                + ", persistentFilePath=\"" + persistentFilePath + "\""
                + ", dropDelayLog=" + dropDelayLog
                + ", dropUnauthorizedLog=" + dropUnauthorizedLog
                + ", persistentForceFlush=" + persistentForceFlush
                + ", persistentMaxFileCount=" + persistentMaxFileCount
                + ", persistentMaxFileSize=" + persistentMaxFileSize
                + ", persistentMaxLogCount=" + persistentMaxLogCount
                + "}";
    }
}
