/*
 * Runs the User Messaging Platform consent flow and releases queued OnConsentFinishedListener
 * callbacks once ads may be requested. requestConsentInfoUpdate builds request parameters, adding
 * debug settings when the host param or setDebugMode asks for them, then stores ConsentInformation
 * in a shared field and asks for an update. Success shows the form if required; form dismissal and
 * update failure both end in startInit. startInit also runs right after the request is sent, so
 * consent already stored can release listeners at once. initializeSdk fires listeners at most
 * once, guarded by an AtomicBoolean, and trackEvent reports each step as JSON.
 */
package com.hu.plugin.ad.admobcmp;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.syvinor.market.MarketSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdmobCmpSdk {
   public static final int DEFAULT_CODE;
   /** Same tag as PluginManager.TAG; PluginManager belongs to the host plugin framework, not this build. */
   private static final String TAG = "plugin.admobcmp";
   /**
    * volatile is needed for the double-checked locking in getInstance, so a thread seeing a
    * non-null value also sees a fully built object.
    */
   private static volatile AdmobCmpSdk instance;
   /**
    * Null until requestConsentInfoUpdate runs; reset() checks for that, and the UMP callbacks read
    * it after it is set.
    */
   private ConsentInformation consentInformation;
   private boolean isDebugTesting = false;
   /**
    * Fallback used only when the host param admob_cmp_test_device_hash_id is empty or unreadable.
    */
   private String admobCmpTestDeviceId = "";
   /**
    * Listeners wait here until initializeSdk runs; the copy-on-write list lets that loop iterate
    * while another thread adds.
    */
   private final List<OnConsentFinishedListener> mConsentListenerList = new CopyOnWriteArrayList<>();
   /**
    * Flips to true once and stays true; reset() does not clear it, so listeners never fire a
    * second time.
    */
   private final AtomicBoolean isInitializeCalled = new AtomicBoolean(false);

   static {
      DEFAULT_CODE = 0;
   }

   /**
    * Reads a custom param of the host plugin framework (com.ralsatec.RalsaTec) by reflection, as that
    * framework is not part of this build; throws when it is absent, which the callers catch.
    */
   private static String hostCustomParam(String key) throws Exception {
      Class<?> host = Class.forName("com.ralsatec.RalsaTec");
      Object instance = host.getMethod("getInstance").invoke(null);
      return (String) host.getMethod("getCustomParams", String.class).invoke(instance, key);
   }

   private String getAdmobCmpTestDeviceId() {
      String customId = null;

      try {
         customId = hostCustomParam("admob_cmp_test_device_hash_id");
      } catch (Throwable ignored) {
      }

      // The host value wins when non-empty; if the host returns "" or the lookup throws, the
      // setter value is used, which defaults to "".
      return !TextUtils.isEmpty(customId) ? customId : this.admobCmpTestDeviceId;
   }

   public static AdmobCmpSdk getInstance() {
      // The first check skips locking once built; the second, inside the lock, stops two racing
      // threads from each creating an instance.
      if (instance == null) {
         synchronized (AdmobCmpSdk.class) {
            if (instance == null) {
               instance = new AdmobCmpSdk();
            }
         }
      }
      return instance;
   }

   /**
    * For example, "true" yields {"canRequestAds":"true"}; the value is stored as a string, not a
    * boolean.
    */
   private String getJsonStr(String canRequestAds) {
      JSONObject json = new JSONObject();

      try {
         json.put("canRequestAds", canRequestAds);
      } catch (Throwable ignored) {
      }

      return json.toString();
   }

   private String getJsonStr(String errorMsg, String errorCode, String canRequestAds) {
      JSONObject json = new JSONObject();

      try {
         json.put("errorMsg", errorMsg);
         json.put("errorCode", errorCode);
         json.put("canRequestAds", canRequestAds);
      } catch (Throwable ignored) {
      }

      return json.toString();
   }

   private void initializeSdk(Activity activity) {
      Log.d(TAG, "call initializeSdk");
      // getAndSet lets only the first caller through, so when both the synchronous startInit and a
      // later callback arrive, the second does nothing.
      if (!this.isInitializeCalled.getAndSet(true)) {
         this.trackEvent("admob_cmp_initializeSdk", this.getJsonStr("" + this.consentInformation.canRequestAds()));

         for (OnConsentFinishedListener listener : this.mConsentListenerList) {
            listener.onConsentCollectionFinished();
         }

         // Fired listeners are dropped; ones registered later see the flag set and are called
         // directly by setOnConsentFinishedListener.
         this.mConsentListenerList.clear();
         Log.d(TAG, "call initializeSdk end");
      }
   }

   private boolean isDebugTesting() {
      String debugParam = null;

      try {
         debugParam = hostCustomParam("admob_cmp_debug");
      } catch (Throwable ignored) {
      }

      // True when the set-debug flag is on, or when the custom param is "true".
      return !TextUtils.isEmpty(debugParam) && debugParam != null && debugParam.equals("true") || this.isDebugTesting;
   }

   private void startInit(Activity activity, ConsentInformation information) {
      // When ads cannot be requested yet, listeners stay queued until a later callback finds
      // canRequestAds true.
      if (information.canRequestAds()) {
         this.initializeSdk(activity);
      }

   }

   /**
    * Any failure, such as a missing method, is swallowed, so tracking never breaks the consent
    * flow.
    */
   private void trackEvent(String eventName, String eventData) {
      try {
         int marketFlag = MarketSDK.sdkState;
         // resolved reflectively so the market SDK stays optional
         MarketSDK.class.getDeclaredMethod("trackDataEvent", String.class, String.class).invoke(MarketSDK.class, eventName, eventData);
      } catch (Throwable ignored) {
      }
   }

   public void requestConsentInfoUpdate(Activity activity) {
      try {
         ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
         if (this.isDebugTesting()) {
            // The test device id comes from getAdmobCmpTestDeviceId, so the host param overrides
            // the setter value.
            builder.setConsentDebugSettings((new ConsentDebugSettings.Builder(activity)).setDebugGeography(1).addTestDeviceHashedId(this.getAdmobCmpTestDeviceId()).build());
         }

         ConsentRequestParameters parameters = builder.build();
         // Stored before the request so the callbacks, initializeSdk and reset() all read this
         // same object.
         this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
         this.consentInformation.requestConsentInfoUpdate(activity, parameters, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
               Log.d(TAG, "call requestConsent success");
               UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                  @Override
                  public void onConsentFormDismissed(FormError formError) {
                     // A form error is only tracked; control still reaches startInit so consent
                     // stored earlier can release listeners.
                     if (formError != null) {
                        Log.d(TAG, "call loadAndShowError..." + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        AdmobCmpSdk sdk = AdmobCmpSdk.this;
                        String eventData = sdk.getJsonStr(formError.getMessage(), "" + formError.getErrorCode(), "" + AdmobCmpSdk.this.consentInformation.canRequestAds());
                        sdk.trackEvent("admob_cmp_error_dismissed", eventData);
                     }

                     Log.d(TAG, "call ConsentFormDismissed :" + AdmobCmpSdk.this.consentInformation.canRequestAds());
                     AdmobCmpSdk.this.startInit(activity, AdmobCmpSdk.this.consentInformation);
                  }
               });
            }
         }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
               Log.d(TAG, "call requestConsent error...:" + AdmobCmpSdk.this.consentInformation.canRequestAds() + "  "
                       + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
               AdmobCmpSdk sdk = AdmobCmpSdk.this;
               String eventData = sdk.getJsonStr(formError.getMessage(), "" + formError.getErrorCode(), "" + AdmobCmpSdk.this.consentInformation.canRequestAds());
               sdk.trackEvent("admob_cmp_error_update", eventData);
               // An update failure also falls through to startInit, which releases listeners only
               // if consent already stored allows ads.
               AdmobCmpSdk.this.startInit(activity, AdmobCmpSdk.this.consentInformation);
            }
         });
         Log.d(TAG, "call other canRequestAds :" + this.consentInformation.canRequestAds());
         this.trackEvent("admob_cmp_start", this.getJsonStr("" + this.consentInformation.canRequestAds()));
         // Runs before either callback, using consent already stored on the device; a later
         // callback then finds initializeSdk already done.
         this.startInit(activity, this.consentInformation);
      } catch (Throwable e) {
         // Any failure here is only printed, leaving queued listeners waiting.
         e.printStackTrace();
      }
   }

   public void reset() {
      // Before the first request the field is null and this does nothing.
      ConsentInformation information = this.consentInformation;
      if (information != null) {
         information.reset();
      }
   }

   public void setAdmobCmpTestDeviceId(String admobCmpTestDeviceId) {
      this.admobCmpTestDeviceId = admobCmpTestDeviceId;
   }

   public void setDebugMode(boolean isDebugTesting) {
      this.isDebugTesting = isDebugTesting;
   }

   public void setOnConsentFinishedListener(OnConsentFinishedListener listener) {
      // Null listeners are ignored in both branches.
      if (listener != null && this.isInitializeCalled.get()) {
         listener.onConsentCollectionFinished();
      } else if (listener != null) {
         this.mConsentListenerList.add(listener);
      }

   }
}
