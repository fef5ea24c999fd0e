/*
 * Holds tuning values that an integrating app supplies for batching, buffering, sending and
 * optionally persisting log data before upload. It is a plain mutable bean: each field starts at 0
 * or null and changes only through its setter, and no method checks ranges or relations between
 * fields. The fields marked as 0/1 switches are ints, so the class stores any number given and
 * leaves its meaning to whoever reads the object. toString renders every field on one line for
 * logging.
 */
package com.zenlemex.bean;

/**
 * Describe: 接入方对阿里云埋点 的SDK自定义参数
 */
public class AliConfig {
    /**
     * The three packet thresholds here are independent values; nothing in this class compares
     * packetLogBytes with packetLogCount or packetTimeout, and an unset one reads as 0.
     */
    private int packetLogBytes; //缓存多大的数据后上传
    private int packetLogCount; //缓存多少条日志后上传
    private int packetTimeout;  //缓存上传超时(单位秒)，当超过这个时间缓存的日志会上传
    private int maxBufferLimit; //日志缓存大小上限(单位MB)
    private int sendThreadCount; //发送线程个数
    /**
     * Because this switch is an int rather than a boolean, values other than 0 and 1 are kept
     * unchanged.
     */
    private int persistent;//是否开启本地存储; 0表示关闭；1表示开启
    /**
     * This stays null until setPersistentFilePath runs, and nothing here checks that it is set
     * when persistent is 1.
     */
    private String persistentFilePath; //自定义的存储路径
    private int dropDelayLog; //丢弃延迟日志。0表示否；1表示是
    private int dropUnauthorizedLog; //如果手机授权失败，是否丢日志。0表示否；1表示是
    private int persistentForceFlush; //每次写缓存时是否即时刷新缓冲到文件系统 0表示否；1表示是
    /**
     * The three persistent limits have no stated relation to each other or to maxBufferLimit here;
     * each holds whatever its setter was given.
     */
    private int persistentMaxFileCount;  //最大可保存日志文件个数
    private int persistentMaxFileSize; //最大文件大小
    private int persistentMaxLogCount; //最大日志存储数量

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
     * Each setter stores its argument as given with no range check and returns nothing, so a
     * configuration is built by separate calls on one instance.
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
        // Only persistentFilePath is wrapped in quotes, so an unset path prints as "null" in
        // quotes while the int fields print as bare numbers, in the same order as the field
        // declarations.
        return "接入方的自定义配置：" +
                "{" +
                "packetLogBytes=" + packetLogBytes +
                ", packetLogCount=" + packetLogCount +
                ", packetTimeout=" + packetTimeout +
                ", maxBufferLimit=" + maxBufferLimit +
                ", sendThreadCount=" + sendThreadCount +
                ", persistent=" + persistent +
                ", persistentFilePath=\"" + persistentFilePath + '\"' +
                ", dropDelayLog=" + dropDelayLog +
                ", dropUnauthorizedLog=" + dropUnauthorizedLog +
                ", persistentForceFlush=" + persistentForceFlush +
                ", persistentMaxFileCount=" + persistentMaxFileCount +
                ", persistentMaxFileSize=" + persistentMaxFileSize +
                ", persistentMaxLogCount=" + persistentMaxLogCount +
                '}';
    }
}
