package com.ralsatec.global.httplibrary;

/**
 * Options of one request as ConnectionUtils builds them: async or not, the request type
 * (1 = POST), single-task, and the cache settings.
 */
public class RequestConfig {

    /**
     * Requests are async unless a caller turns this off.
     */
    public boolean isAsync = true;

    /**
     * Defaults to 0; only 1 is named, as POST.
     */
    public int requestType;

    public boolean isSingleRequest;

    private boolean useCache;

    private boolean requestBeforeUseCache;

    private boolean useCacheEncrypt;

    private String cacheRootPath;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setRequestBeforeUseCache(boolean requestBeforeUseCache) {
        this.requestBeforeUseCache = requestBeforeUseCache;
    }

    public void setUseCacheEncrypt(boolean useCacheEncrypt) {
        this.useCacheEncrypt = useCacheEncrypt;
    }

    public void setCacheRootPath(String cacheRootPath) {
        this.cacheRootPath = cacheRootPath;
    }
}
