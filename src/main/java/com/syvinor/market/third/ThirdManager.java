/*
 * Keeps one static map from each third-party channel to its IThird instance and routes every
 * market SDK call to those instances. initThirdChannels fills the map from a channel list, such as
 * the one checkEnabledChannels builds from the config. startThirds, the dispatch methods,
 * getThirdData and getThirdUrl then walk or look up the map, and they return early while AppState
 * has no context. The event and purchase methods instead create a missing channel's instance on
 * demand from AppState's context and config and store it, so the map can grow after init. Most
 * per-channel calls are wrapped so one failing channel is logged and the others still run; the
 * consent listener registered here calls startThirds once the CMP consent flow finishes.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.EventJson;
import com.misaza.market.flatten.util.Logger;
import com.hu.plugin.ad.admobcmp.AdmobCmpSdk;
import com.hu.plugin.ad.admobcmp.OnConsentFinishedListener;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkConfig;
import com.syvinor.market.third.interfaces.IThird;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IThird管理类
 */
public class ThirdManager {

    /**
     * Shared by every method here and read by ThirdUnified through getThirds. A value may be null
     * when ThirdFactory returned null; the key is still stored, so later calls find the channel
     * present and skip creating it again.
     */
    private static final Map<ThirdChannel, IThird> thirdsByChannel = new HashMap<>();
    /**
     * Reassigned by every event and purchase method before it is used, so each call works on the
     * instance it has just fetched or created in that call.
     */
    private static IThird lastThird = null;

    /**
     * 初始化三方渠道
     */
    public static void initThirdChannels(Context context, MkConfig config, List<ThirdChannel> channels) {
        // Clearing first makes a repeated init replace the previous instances, including any
        // created lazily since, rather than merge with them.
        thirdsByChannel.clear();
        int length = channels.size();
        for (int i = 0; i < length; i++) {
            try {
                ThirdChannel channel = channels.get(i);
                // Channels that report no support get no entry here, although the event and
                // purchase methods may still create them later, since that path does not check
                // isSupport.
                if (channel.isSupport()) {
                    Logger.logDebug("init third channel: " + channel.getTag());
                    IThird third = ThirdFactory.createThird(context, channel, config.getThirdConfig());
                    thirdsByChannel.put(channel, third);
                }
            } catch (Exception e) {
                Logger.logError("init exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("init error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onPause
     */
    public static void dispatchPause(Activity activity) {
        // Every dispatch method follows this pattern. It returns while there is no context or no
        // stored channel, then calls each non-null instance in HashMap iteration order, which is
        // not defined.
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.isEmpty()) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onPause(activity);
                }
            } catch (Exception e) {
                Logger.logError("onPause exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onPause error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onRestart
     */
    public static void dispatchRestart(Activity activity) {
        if (AppState.getInstance().getContext() == null) return;
        // size() <= 0 here behaves the same as isEmpty() in the other dispatch methods.
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onRestart(activity);
                }
            } catch (Exception e) {
                Logger.logError("onRestart exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onRestart error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onResume
     */
    public static void dispatchResume(Activity activity) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.isEmpty()) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onResume(activity);
                }
            } catch (Exception e) {
                Logger.logError("onResume exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onResume error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onStart
     */
    public static void dispatchStart(Activity activity) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onStart(activity);
                }
            } catch (Exception e) {
                Logger.logError("onStart exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onStart error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onStop
     */
    public static void dispatchStop(Activity activity) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.isEmpty()) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onStop(activity);
                }
            } catch (Exception e) {
                Logger.logError("onStop exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onStop error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 获取已初始化的三方
     */
    protected static Collection<IThird> getThirds() {
        if (thirdsByChannel != null) {
            // This is the map's live values view, so ThirdUnified sees channels added lazily after
            // init and any null values stored by lazy creation.
            return thirdsByChannel.values();
        } else {
            return null;
        }
    }

    /**
     * 启动三方SDK
     */
    public static void startThirds() {
        // start() is separate from creation. registerAdmobCmpConsentListener's proxy calls this
        // method after consent, so channels can be created at init and started later.
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.isEmpty()) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.start();
                }
            } catch (Exception e) {
                Logger.logError("start exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("start error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 检查允许的三方渠道
     */
    public static List<ThirdChannel> checkEnabledChannels(MkConfig config) {
        Logger.logDebug("check channels");
        List<ThirdChannel> allEnabledChannels = new ArrayList<>();
        try {
            // Every enum value is tested against the config, independent of any channel list, and
            // the result keeps enum declaration order.
            ThirdChannel[] channelValues = ThirdChannel.values();
            for (ThirdChannel channel : channelValues) {
                String[] params = channel.getParams();
                // 只有参数不为空且全部已配置时才启用
                boolean enabled = false;
                // For params {"a", "b"} with only "a" configured, the first pass sets enabled to
                // true and the second finds null, resets it to false and breaks, so the channel is
                // left out.
                for (String param : params) {
                    Logger.logDebug("check channels third extra: " + config.getThirdExtra(param));
                    if (config.getThirdExtra(param) == null) {
                        enabled = false;
                        break;
                    }
                    enabled = true;
                }
                if (enabled) {
                    Logger.logDebug(channel.getTag() + " is enable");
                    allEnabledChannels.add(channel);
                }
            }
        } catch (Exception e) {
            Logger.logError("check channel error:" + e.toString());
        }
        return allEnabledChannels;
    }

    /**
     * 发送事件
     */
    public static void sendEventThird(String eventName, Bundle bundle, List<ThirdChannel> channels) {
        // Without a context the event is reported through MarketSDK.trackDataEvent with its name
        // and bundle before returning, instead of being dropped without a trace.
        if (AppState.getInstance().getContext() == null) {
            MarketSDK.trackDataEvent("market_send_event_context_disabled", EventJson.buildEventJson(eventName, bundle, "sendEventThird"));
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            try {
                ThirdChannel channel = channels.get(i);
                // A stored channel reuses its instance. A missing one is created from AppState's
                // context and third-party config, sent the event and then stored, so later calls
                // reuse it.
                if (thirdsByChannel.containsKey(channel)) {
                    lastThird = thirdsByChannel.get(channel);
                    if (lastThird != null) {
                        lastThird.sendEvent(eventName, bundle);
                    }
                } else {
                    lastThird = ThirdFactory.createThird(
                            AppState.getInstance().getContext(),
                            channel,
                            AppState.getInstance().getConfig().getThirdConfig());
                    if (lastThird != null) {
                        lastThird.sendEvent(eventName, bundle);
                    }
                    thirdsByChannel.put(channel, lastThird);
                }
            } catch (Throwable t) {
                Logger.logError("sendEventThird exception(ignore):" + t.toString());
                MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson(eventName, bundle, t.toString(), "sendEventThird"));
            }
        }
    }

    /**
     * 记录订单
     */
    public static void logPurchaseThird(String eventName, double revenue, String currency, List<ThirdChannel> channels) {
        // Unlike sendEventThird, a missing context returns here without reporting anything.
        if (AppState.getInstance().getContext() == null) return;
        for (int i = 0; i < channels.size(); i++) {
            try {
                ThirdChannel channel = channels.get(i);
                if (thirdsByChannel.containsKey(channel)) {
                    lastThird = thirdsByChannel.get(channel);
                    if (lastThird != null) {
                        lastThird.logPurchase(eventName, revenue, currency);
                    }
                } else {
                    lastThird = ThirdFactory.createThird(
                            AppState.getInstance().getContext(),
                            channel,
                            AppState.getInstance().getConfig().getThirdConfig());
                    if (lastThird != null) {
                        lastThird.logPurchase(eventName, revenue, currency);
                    }
                    thirdsByChannel.put(channel, lastThird);
                }
            } catch (Throwable t) {
                Logger.logError("logPurchaseThird exception(ignore):" + t.toString());
                // This overload has no bundle, so the error report uses the fixed name logPurchase
                // and a null bundle.
                MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson("logPurchase", null, t.toString(), "logPurchaseThird"));
            }
        }
    }

    /**
     * 记录订单
     * 带bundle的扩展参数
     */
    public static void logPurchaseThirdWithBundle(Bundle bundle, String eventName, double revenue, String currency, List<ThirdChannel> channels) {
        // Same lookup-or-create flow as logPurchaseThird. The bundle goes to the four-argument
        // logPurchase overload and is also included in the error report.
        if (AppState.getInstance().getContext() == null) return;
        for (int i = 0; i < channels.size(); i++) {
            try {
                ThirdChannel channel = channels.get(i);
                if (thirdsByChannel.containsKey(channel)) {
                    lastThird = thirdsByChannel.get(channel);
                    if (lastThird != null) {
                        lastThird.logPurchase(bundle, eventName, revenue, currency);
                    }
                } else {
                    lastThird = ThirdFactory.createThird(
                            AppState.getInstance().getContext(),
                            channel,
                            AppState.getInstance().getConfig().getThirdConfig());
                    if (lastThird != null) {
                        lastThird.logPurchase(bundle, eventName, revenue, currency);
                    }
                    thirdsByChannel.put(channel, lastThird);
                }
            } catch (Throwable t) {
                Logger.logError("logPurchaseThird..bundle exception(ignore):" + t.toString());
                MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson("logPurchase", bundle, t.toString(), "logPurchaseThird"));
            }
        }
    }

    /**
     * 向指定渠道发送埋点
     */
    public static void sendEventToChannel(ThirdChannel channel, String eventName, Double fValue, Bundle bundle) {
        // Targets one channel and has no try/catch, so an exception from creation or from the SDK
        // call propagates to the caller instead of being logged here.
        if (AppState.getInstance().getContext() == null) return;
        // A missing channel is created, sent the event and stored, then the method returns so the
        // lookup below does not send the event a second time.
        if (!thirdsByChannel.containsKey(channel)) {
            lastThird = ThirdFactory.createThird(
                    AppState.getInstance().getContext(),
                    channel,
                    AppState.getInstance().getConfig().getThirdConfig());
            if (lastThird != null) {
                lastThird.sendEvent(eventName, fValue, bundle);
            }
            thirdsByChannel.put(channel, lastThird);
            return;
        }
        lastThird = thirdsByChannel.get(channel);
        if (lastThird != null) {
            lastThird.sendEvent(eventName, fValue, bundle);
        }
    }

    /**
     * 向指定渠道记录订单
     */
    public static void logPurchaseToChannel(ThirdChannel channel, String eventName, double revenue, String currency) {
        // Mirrors sendEventToChannel for purchases: the same single-channel lookup-or-create and
        // the same lack of local exception handling.
        if (AppState.getInstance().getContext() == null) return;
        if (!thirdsByChannel.containsKey(channel)) {
            lastThird = ThirdFactory.createThird(
                    AppState.getInstance().getContext(),
                    channel,
                    AppState.getInstance().getConfig().getThirdConfig());
            if (lastThird != null) {
                lastThird.logPurchase(eventName, revenue, currency);
            }
            thirdsByChannel.put(channel, lastThird);
            return;
        }
        lastThird = thirdsByChannel.get(channel);
        if (lastThird != null) {
            lastThird.logPurchase(eventName, revenue, currency);
        }
    }

    /**
     * 透传onCreate
     */
    public static void dispatchCreate(Activity activity, Bundle bundle) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onCreate(activity, bundle);
                }
            } catch (Exception e) {
                Logger.logError("onCreate exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onCreate error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onDestroy
     */
    public static void dispatchDestroy(Activity activity) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.isEmpty()) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onDestroy(activity);
                }
            } catch (Exception e) {
                Logger.logError("onDestroy exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onDestroy error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onActivityResult
     */
    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode,
                                              Intent data) {
        // The codes and intent go to every stored instance, not only the one that started the
        // request, so any filtering by request code is left to each implementation.
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                Logger.logError("onActivityResult exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onActivityResult error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onNewIntent
     */
    public static void dispatchNewIntent(Activity activity, Intent intent) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onNewIntent(activity, intent);
                }
            } catch (Exception e) {
                Logger.logError("onNewIntent exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onNewIntent error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 透传onRequestPermissionsResult
     */
    public static void dispatchRequestPermissionsResult(Activity activity, int requestCode,
                                                        String[] permissions, int[] grantResults) {
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        Set<ThirdChannel> channels = thirdsByChannel.keySet();
        for (ThirdChannel channel : channels) {
            try {
                IThird thirdProxy = thirdsByChannel.get(channel);
                if (thirdProxy != null) {
                    thirdProxy.onRequestPermissionsResult(activity, requestCode, permissions,
                            grantResults);
                }
            } catch (Exception e) {
                Logger.logError("onRequestPermissionsResult exception(ignore):" + e.toString());
            } catch (NoClassDefFoundError e) {
                Logger.logError("onRequestPermissionsResult error(ignore):" + e.toString());
            }
        }
    }

    /**
     * 获取三方数据
     */
    public static Bundle getThirdData(Activity activity, ThirdChannel channel) {
        // Returns null when there is no context, no stored channel, no or a null instance for this
        // channel, or when getData throws.
        if (AppState.getInstance().getContext() == null) return null;
        if (thirdsByChannel.size() <= 0) return null;
        Bundle res = null;
        try {
            IThird thirdProxy = thirdsByChannel.get(channel);
            if (thirdProxy != null) {
                res = thirdProxy.getData(activity);
            }
        } catch (Exception e) {
            Logger.logError("getData exception(ignore):" + e.toString());
        } catch (NoClassDefFoundError e) {
            Logger.logError("getData error(ignore):" + e.toString());
        }
        return res;
    }

    /**
     * 获取三方链接
     */
    public static void getThirdUrl(Activity activity, ThirdChannel channel, Bundle params,
                                   OnResultListener onResultListener) {
        // Reads only the stored map and never creates the channel. When a guard returns, the
        // channel is missing or getUrl throws, this method itself does not call onResultListener.
        if (AppState.getInstance().getContext() == null) return;
        if (thirdsByChannel.size() <= 0) return;
        try {
            IThird thirdProxy = thirdsByChannel.get(channel);
            if (thirdProxy != null) {
                thirdProxy.getUrl(activity, params, onResultListener);
            }
        } catch (Exception e) {
            Logger.logError("getUrl exception(ignore):" + e.toString());
        } catch (NoClassDefFoundError e) {
            Logger.logError("getUrl error(ignore):" + e.toString());
        }
    }

    /**
     * 是否有admob cmp插件
     */
    public static boolean isAdmobCmpAvailable() {
        // Probes for the plugin by loading a class by name. Catching Throwable turns
        // ClassNotFoundException and linkage errors alike into false.
        try {
            Class.forName("com.hu.plugin.ad.admobcmp.PluginManager");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * admob cmp 用户隐私回调
     * 用户隐私确认完成后启动三方SDK
     */
    public static void registerAdmobCmpConsentListener(Context context) {
        Logger.logDebug("setAdmobCmpProxyConsentListener");
        // Touching AdmobCmpSdk fails with NoClassDefFoundError when the plugin is absent, and the
        // outer Throwable catch swallows it, so without the plugin this only prints a stack trace.
        try {
            int admobCmpCode = AdmobCmpSdk.DEFAULT_CODE;
            // getInstance is invoked with a null receiver, so it has to be static.
            // setOnConsentFinishedListener is then called on the object it returns.
            Method getCmpSdkMethod = AdmobCmpSdk.class.getMethod("getInstance");
            getCmpSdkMethod.setAccessible(true);
            Object admobCmpSdk = getCmpSdkMethod.invoke(null);
            Method consentListenerMethod = AdmobCmpSdk.class.getMethod("setOnConsentFinishedListener", OnConsentFinishedListener.class);
            consentListenerMethod.setAccessible(true);
            // The listener is a dynamic proxy over OnConsentFinishedListener built with the given
            // context's class loader, so no named class has to implement the interface.
            consentListenerMethod.invoke(admobCmpSdk,
                    Proxy.newProxyInstance(context.getClassLoader(), new Class[]{OnConsentFinishedListener.class}, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                Logger.logDebug("admobCmpProxyConsentListener invoke");
                                startThirds();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    })
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
