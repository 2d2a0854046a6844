package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.android.internal.telephony.ISms;

import device.providers.ContactsProvider;
import device.providers.MediaProvider;
import device.providers.TelephonyProvider;
import device.telephony.SmsRadio;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's parts that the host lacks (stand-ins from stubs/), put in as the tests and the start use them. */
public final class Phone {

    /** Contacts and call log: com.android.contacts, the legacy contacts and call_log. */
    public static ContactsProvider contacts() {
        return register(new ContactsProvider(), "com.android.contacts", "contacts", "call_log");
    }

    /** SMS and MMS (sms, mms, mms-sms); with favourites, the vendor's sms/security as well. */
    public static TelephonyProvider telephony(boolean favourites) {
        TelephonyProvider provider = register(new TelephonyProvider(), "sms", "mms", "mms-sms");
        provider.favourites = favourites;
        return provider;
    }

    public static MediaProvider media() {
        return register(new MediaProvider(), "media");
    }

    /**
     * A provider of the phone's own, in the system's context. Put in before the application is, it
     * has no context until the host gives it the application's.
     */
    private static <T extends ContentProvider> T register(T provider, String... authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = String.join(";", authorities);
        provider.attachInfo(RuntimeEnvironment.systemContext, info);
        for (String authority : authorities) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
        return provider;
    }

    /** The platform's SMS service, over the radio that takes every send. */
    public static void radio() {
        ShadowServiceManager.addBinderService("isms", ISms.class, SmsRadio.service());
    }

    /** The storage's sizes (also at the phone's own path for it) and the data folder's: the host folder's real ones. */
    public static void storage() {
        File sd = Environment.getExternalStorageDirectory();
        int block = ShadowStatFs.BLOCK_SIZE;
        for (String dir : new String[] {sd.getPath(), "/storage/emulated/0", Environment.getDataDirectory().getPath()}) {
            ShadowStatFs.registerStats(dir, (int) (sd.getTotalSpace() / block), (int) (sd.getFreeSpace() / block),
                    (int) (sd.getUsableSpace() / block));
        }
    }

    /** Wi-Fi on and connected, with the phone at address; its scans find no network until one comes into range (HostRun). */
    public static void wifi(Context app, String address) throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }
}
