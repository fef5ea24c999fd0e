/*
 * Process-wide holder of log-service settings: app key, endpoint, access key pair, log project and
 * store names, and a debug mode string. Callers reach the single instance through getInstance and
 * read the values through getters.
 */
package app.config;

public class LogConfig {
    private String appKey;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String logProject;
    private String logStore;
    private String debugMode;
    private static volatile LogConfig instance;
    /**
     * Static, so one value is shared by every caller of isDebugEnabled, independent of the
     * per-instance debugMode string; it starts false.
     */
    private static boolean debugEnabled = false;

    /**
     * Double-checked lazy creation. The method is also synchronized, and together with the inner
     * lock and the volatile field this ensures only one instance is ever constructed.
     */
    public static synchronized LogConfig getInstance() {
        if (instance == null) {
            synchronized (LogConfig.class) {
                if (instance == null) {
                    instance = new LogConfig();
                }
            }
        }
        return instance;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isDebugEnabled(){
        return debugEnabled;
    }

    public String getLogProject() {
        return logProject;
    }

    public String getLogStore() {
        return logStore;
    }

    @Override
    public String toString() {
        // Output looks like {appKey='k', endpoint='e', ...}, listing every field, the secret
        // included. A null field prints as the text null between the quotes.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{appKey='").append(this.appKey)
                .append("', endpoint='").append(this.endpoint)
                .append("', AccesskeyID='").append(this.accessKeyId)
                .append("', AccessKeySecret='").append(this.accessKeySecret)
                .append("', logProjectName='").append(this.logProject)
                .append("', logStoreName='").append(this.logStore)
                .append("', debugMode='").append(this.debugMode)
                .append("'}");
        return stringBuffer.toString();
    }
    
}
