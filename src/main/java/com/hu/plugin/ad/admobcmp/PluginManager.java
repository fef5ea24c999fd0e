/*
 * Registers OnCreatePlugin with the host plugin framework under the ON_CREATE node, so the consent
 * flow starts when the host reaches that stage.
 */
package com.hu.plugin.ad.admobcmp;

import android.util.Log;

import com.ralsatec.common.PluginNode;
import com.ralsatec.common.PluginUtils;
import com.ralsatec.listener.IPluginInitListener;

public class PluginManager implements IPluginInitListener {
   public static final String TAG = "plugin.admobcmp";

   public void registerPlugins(PluginUtils utils) {
      Log.d("plugin.admobcmp", "=>registerPlugins");
      utils.addPlugin(PluginNode.ON_CREATE, new OnCreatePlugin());
      Log.d("plugin.admobcmp", "<=registerPlugins");
   }
}
