/*
 * Resolves an ID string through three tiers: the in-memory cacheID field, a key in a named
 * SharedPreferences file, and a subclass lookup that runs either asynchronously through getImpl or
 * blocking through getSynchronous. Both forms of get read memory, then preferences, then the
 * lookup. Each keeps a lookup result in memory and writes non-empty ones to preferences. getLocal
 * skips the preferences shortcut and instead reports a pair: the memory-or-lookup value and the
 * stored value. Callback results are posted to the main thread, optionally through an IEncrypt. A
 * getImpl callback may run after the instance lock is released, so it writes cacheID through the
 * synchronized setter.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.listener.IBridgeListener;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.utils.CommonUtils;

/**
 *
 * 主要对网络数据进行缓存，优先使用缓存数据，无缓存使用网络获取
 *
 */
public abstract class IdTemplate {

    /**
     * Empty means nothing is cached; a lookup returning an empty string is stored here, so the
     * next call looks again.
     */
    private String cacheID = "";
    /**
     * 具体的逻辑由此模板的实现类来完成
     * @param listener  返回请求结束
     */
    public  abstract void getImpl(Context context, IResultListener listener);

    private synchronized void setCacheID(String id) {
        this.cacheID = id;
    }

    public final synchronized String getCacheID() {
        return cacheID;
    }

    /**
     * Blocking lookup used only by the three-argument get; this default yields an empty string
     * unless a subclass overrides it.
     */
    protected String getSynchronous(Context context) {
        return "";
    }

    private void notifyResult(Context context, String cacheId, IResultListener resultListener, IEncrypt encrypt) {
        if (resultListener != null) {
            // Only the delivered value is transformed; cacheID and preferences keep the plain
            // value.
            if (encrypt != null) {
                cacheId = encrypt.encrypt(cacheId);
            }
            // The copy is needed because cacheId was reassigned above, and a lambda may capture
            // only effectively final locals.
            String finalCacheId = cacheId;
            CommonUtils.runOnMainThread(context, () -> resultListener.onRet(finalCacheId));
        }
    }

    /**
     * Delivers the pair [memory or lookup value, stored preferences value] on the main thread; a
     * null listener gets nothing.
     */
    private void notifyResult(Context context, String cacheId, String javaId, IBridgeListener<Void, String[]> jsListener) {
        if (jsListener != null) {
            CommonUtils.runOnMainThread(context, () -> jsListener.onBridge(new String[]{cacheId, javaId}));
        }
    }

    public interface IEncrypt {
        String encrypt(String origin);
    }

    /**
     * 获取内存缓存及sp中保存的值，内存无缓存时通过接口获取
     * @param context  Context
     */
    public final synchronized void getLocal(Context context, IBridgeListener<Void, String[]> jsListener, String sharedPreferencesName, String key) {
        try {

            final String cacheId = getCacheID();
            // 数据缓存到sp里面
            final SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            String javaId = sp.getString(key, "");

            // 内存有缓存时直接返回
            if (!TextUtils.isEmpty(cacheId)) {
                Log.d("hgsdk", key + " use cache.: " + cacheId);
                notifyResult(context, cacheId, javaId, jsListener);
                return;
            }

            Log.d("hgsdk", key + " get by api.");
            // On a memory miss the lookup result becomes the first element. With nothing stored
            // and a result of "x", "x" is saved and ["x", "x"] is delivered. With "old" stored and
            // a result of "new", preferences keep "old" and ["new", "old"] is delivered.
            this.getImpl(context, resultCacheId -> {
                String localId = javaId;
                try {
                    Log.d("hgsdk", key + " get by api, result = " + resultCacheId);
                    setCacheID(resultCacheId);
                    if (!TextUtils.isEmpty(resultCacheId) && TextUtils.isEmpty(localId)) {
                        sp.edit().putString(key, resultCacheId).apply();
                        localId = resultCacheId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the listener is answered even if caching throws.
                    notifyResult(context, resultCacheId, localId, jsListener);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(context, "", "", jsListener);
        }

    }

    /**
     *
     * @param context  Context
     * @param listener  返回请求结束
     */
    public final synchronized void get(Context context, IResultListener listener, String sharedPreferencesName, String key, IEncrypt encrypt) {

        try {

            final String cacheId = getCacheID();
            if (!TextUtils.isEmpty(cacheId)) {
                Log.d("hgsdk", key + " use cache.: " + cacheId);
                notifyResult(context,cacheId, listener, encrypt);
                return;
            }

            // 数据缓存到sp里面
            final SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            // Reached only on a memory miss; a stored value is promoted into memory so later calls
            // skip this read.
            final String spCache = sp.getString(key, "");
            if (!TextUtils.isEmpty(spCache)) {
                setCacheID(spCache);
                Log.d("hgsdk", key + " use sp cache.:" + spCache);
                notifyResult(context,spCache, listener, encrypt) ;
                return;
            }

            Log.d("hgsdk", key + " get by api.");
            this.getImpl(context, result -> {

                try {
                    Log.d("hgsdk", key + " get by api, result = " + result);
                    // Stored even when empty, which leaves the memory cache in its miss state.
                    setCacheID(result);
                    if (!TextUtils.isEmpty(result)) {
                        sp.edit().putString(key, result).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    notifyResult(context, result, listener, encrypt);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // The failure path reports an empty string and skips the IEncrypt step.
                CommonUtils.runOnMainThread(context, () -> listener.onRet(""));
            }
        }
    }

    public final synchronized void get(Context context, IResultListener listener, String sharedPreferencesName, String key) {
        get(context, listener, sharedPreferencesName, key, null);
    }

    /**
     * Blocking variant with the same tier order, but getSynchronous runs on the calling thread
     * while the lock is held, and any exception yields "".
     */
    public final synchronized String get(Context context, String sharedPreferencesName, String key) {
        try {
            final String cacheId = getCacheID();
            if (!TextUtils.isEmpty(cacheId)) {
                Log.d("hgsdk", key + " use cache.: " + cacheId);
                return cacheId;
            }

            // 数据缓存到sp里面
            final SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            final String spCahce = sp.getString(key, "");
            if (!TextUtils.isEmpty(spCahce)) {
                setCacheID(spCahce);
                Log.d("hgsdk", key + " use sp cache.: " + spCahce);
                return spCahce;
            }

            Log.d("hgsdk", key + " get by api.");
            String result = this.getSynchronous(context);
            Log.d("hgsdk", key + " get by api, result = " + result);
            setCacheID(result);
            if (!TextUtils.isEmpty(result)) {
                sp.edit().putString(key, result).apply();
            }
            return result;

        } catch (Exception e) {
            return "";
        }
    }

}
