/*
 * Holds connection and session settings as serializable mutable state: an access key pair and auth
 * token, a project, logstore and bucket target, an endpoint, client and session identifiers, and a
 * timestamp. Values are set one at a time through setters with no validation, so any string can
 * stay null and the timestamp 0 until set.
 */
package app.config;

import java.io.Serializable;

/**
 * Abstract, so only subclasses such as ExtendedConfig are instantiated; because this class is
 * Serializable, its private fields are written along with a subclass's own fields.
 */
public abstract class BaseConfig implements Serializable {
    private String appKey;
    private String traceId;
    private String accessKeyId;
    private String accessKeySecret;
    private String authToken;
    private String project;
    private String logstore;
    private String endpoint;
    private String bucket;
    private String channel;
    private String clientVersion;
    private String sessionId;
    /**
     * Stays 0 until setTimestamp is called; this class fixes no unit for it.
     */
    private long timestamp;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
