/*
 * Turns a latitude and longitude into one address string without blocking the caller longer than a
 * given limit. getAddressWithTimeLimit passes the lookup to a lazily created single background
 * thread and waits up to timeoutMs for getAddress. getAddress asks Geocoder for one result and
 * joins its address lines with "##". A timeout or any failure gives an empty string, so the timed
 * path never returns null or throws.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class AddressUtil {
    private static final String TAG = "AddressUtil";
    /**
     * Volatile so the double-checked creation below publishes a fully built executor. One executor
     * serves every call, so lookups run one at a time.
     */
    private static volatile ExecutorService executor;

    static String getAddressWithTimeLimit(final Context context, final double lat, final double lon, long timeoutMs) {
        if (executor == null) {
            synchronized (AddressUtil.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }

        Future<String> future = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getAddress(context, lat, lon);
            }
        });

        // Stays empty if get throws, for example a TimeoutException after timeoutMs or an
        // ExecutionException from the lookup.
        String address = "";
        try {
            address = future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    private static String getAddress(Context context, double lat, double lon) {
        String addressString = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lon, 1);
            if (listAddresses == null || listAddresses.isEmpty()) {
                return addressString;
            }

            Address addy = listAddresses.get(0);
            if (addy != null) {
                List<String> strings = new ArrayList<>(addy.getMaxAddressLineIndex());
                for (int i = 0; i <= addy.getMaxAddressLineIndex(); i++) {
                    strings.add(addy.getAddressLine(i));
                }
                addressString = TextUtils.join("##", strings);
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, e.getMessage() + "");
        }
        return addressString;
    }
}
