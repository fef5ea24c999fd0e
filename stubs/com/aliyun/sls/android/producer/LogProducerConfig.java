// Stand-in for the Aliyun SLS log producer's LogProducerConfig (not served by any registry here): keeps the endpoint,
// project, logstore and every setting it is given (readable through getSettings()).
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final Map<String, Object> settings = new LinkedHashMap<>();

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }

    /**
     * Each setter only records its value in this map under its own key, whereas the real config
     * passes it to its native producer, so nothing here has any effect on sending.
     */
    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setTopic(String topic) {
        settings.put("topic", topic);
    }

    public void setPersistentFilePath(String path) {
        settings.put("persistentFilePath", path);
    }

    public void setPacketLogBytes(int v) {
        settings.put("packetLogBytes", v);
    }

    public void setPacketLogCount(int v) {
        settings.put("packetLogCount", v);
    }

    public void setPacketTimeout(int v) {
        settings.put("packetTimeout", v);
    }

    public void setMaxBufferLimit(int v) {
        settings.put("maxBufferLimit", v);
    }

    public void setPersistentMaxFileCount(int v) {
        settings.put("persistentMaxFileCount", v);
    }

    public void setPersistentMaxFileSize(int v) {
        settings.put("persistentMaxFileSize", v);
    }

    public void setPersistentMaxLogCount(int v) {
        settings.put("persistentMaxLogCount", v);
    }

    public void setPersistent(int v) {
        settings.put("persistent", v);
    }

    public void setSendThreadCount(int v) {
        settings.put("sendThreadCount", v);
    }

    public void setDropDelayLog(int v) {
        settings.put("dropDelayLog", v);
    }

    public void setDropUnauthorizedLog(int v) {
        settings.put("dropUnauthorizedLog", v);
    }

    public void setPersistentForceFlush(int v) {
        settings.put("persistentForceFlush", v);
    }
}
