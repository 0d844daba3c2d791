/*
 * Provides one identifier per install: it is generated once with UUID.randomUUID, stored in shared
 * preferences, and cached in a static field after that.
 */
package com.syrino.android.presenters.utils;

import com.syrino.android.models.utils.SharedPrefUtil;

import java.util.UUID;

public class UuidGenerator {

    private static final String PREF_UUID = "pref_uuid";

    private static String uuid = null;

    /**
     * Synchronized so that concurrent first calls read or create only one value.
     */
    public synchronized static String getUuid() {
        if (uuid == null) {
            uuid = SharedPrefUtil.getString(PREF_UUID, null);
            if (uuid == null) {
                generateUuid();
            }
        }
        return uuid;
    }

    private static void generateUuid() {
        uuid = UUID.randomUUID().toString();
        SharedPrefUtil.putString(PREF_UUID, uuid);
    }

}
