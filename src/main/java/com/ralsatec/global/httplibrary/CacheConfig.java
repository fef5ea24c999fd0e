/*
 * Describes how a request uses its response cache: whether caching is on, whether the network is
 * tried before cached data, whether only the cache is read, whether cached data is encrypted, and
 * where it is stored. Instances come from the create factories, which all turn caching on, while
 * the protected no-argument constructor leaves it off. setLoadOnlyCache is package-private, so
 * only code in this package can switch to cache-only loading.
 */
package com.ralsatec.global.httplibrary;

public class CacheConfig {
    private boolean isLoadOnlyCache;
    private boolean isRequestBeforeUseCache;
    private boolean isUseCache;
    private boolean isUseCacheEncrypt;
    /**
     * Stays null unless given to the three-argument factory or to setCacheRootPath.
     */
    private String cacheRootPath;

    /**
     * Defaults: cache off, network before cache, encryption on, not cache-only, no root path.
     */
    protected CacheConfig() {
        isRequestBeforeUseCache = true;
        isLoadOnlyCache = false;
        isUseCache = false;
        isUseCacheEncrypt = true;
    }

    public String getCacheRootPath() {
        return cacheRootPath;
    }

    public boolean isLoadOnlyCache() {
        return isLoadOnlyCache;
    }

    public boolean isRequestBeforeUseCache() {
        return isRequestBeforeUseCache;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public boolean isUseCacheEncrypt() {
        return isUseCacheEncrypt;
    }

    public void setCacheRootPath(String cachePath) {
        cacheRootPath = cachePath;
    }

    void setLoadOnlyCache(boolean isLoadOnlyCache) {
        this.isLoadOnlyCache = isLoadOnlyCache;
    }

    public void setRequestBeforeUseCache(boolean isReuestBeforeUseCache) {
        isRequestBeforeUseCache = isReuestBeforeUseCache;
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public void setUseCacheEncrypt(boolean isUseCacheEncrypt) {
        this.isUseCacheEncrypt = isUseCacheEncrypt;
    }

    protected CacheConfig(boolean isRequestBeforeUseCache, boolean isUseCacheEncrypt) {
        isLoadOnlyCache = false;
        isUseCache = true;
        this.isRequestBeforeUseCache = isRequestBeforeUseCache;
        this.isUseCacheEncrypt = isUseCacheEncrypt;
    }

    protected CacheConfig(boolean isRequestBeforeUseCache, boolean isUseCacheEncrypt, String cachePath) {
        isLoadOnlyCache = false;
        isUseCache = true;
        this.isRequestBeforeUseCache = isRequestBeforeUseCache;
        this.isUseCacheEncrypt = isUseCacheEncrypt;
        this.cacheRootPath = cachePath;
    }

    protected CacheConfig(boolean isRequestBeforeUseCache) {
        isLoadOnlyCache = false;
        isUseCache = true;
        isUseCacheEncrypt = true;
        this.isRequestBeforeUseCache = isRequestBeforeUseCache;
    }

    /**
     * Unlike the no-argument constructor, this turns the cache on and sets request-before-cache to
     * false, with encryption on and no root path.
     */
    public static CacheConfig create() {
        return create(false);
    }

    public static CacheConfig create(boolean isRequestBeforeUseCache, boolean isUseCacheEncrypt) {
        return new CacheConfig(isRequestBeforeUseCache, isUseCacheEncrypt);
    }

    public static CacheConfig create(boolean isRequestBeforeUseCache, boolean isUseCacheEncrypt, String cachePath) {
        return new CacheConfig(isRequestBeforeUseCache, isUseCacheEncrypt, cachePath);
    }

    public static CacheConfig create(boolean isRequestBeforeUseCache) {
        return new CacheConfig(isRequestBeforeUseCache);
    }
}
