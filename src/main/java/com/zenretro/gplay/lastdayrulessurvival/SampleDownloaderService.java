package com.zenretro.gplay.lastdayrulessurvival;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.nio.charset.StandardCharsets;

/**
 * Expansion-file download service that SampleAlarmReceiver starts through
 * DownloaderClientMarshaller when the main OBB is missing. It gives the download library the game's
 * licence public key and salt, the manifest meta-data expansion_public_key and expansion_salt, and
 * its alarm receiver.
 */
public class SampleDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        // Missing meta-data gives "".
        return setting("expansion_public_key");
    }

    @Override
    public byte[] getSALT() {
        // The salt is the UTF-8 bytes of the meta-data text, so the same text always gives the
        // same salt.
        return setting("expansion_salt").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The download library uses this receiver class for its alarms.
        return SampleAlarmReceiver.class.getName();
    }

    private String setting(String name) {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A non-text value, such as a number, is turned into its text form. A missing key
            // gives "".
            return meta != null && meta.get(name) != null ? String.valueOf(meta.get(name)) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
