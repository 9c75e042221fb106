/*
 * Stand-in for the Samsung launcher badge library (com.qs.samsungbadger, which no registry here
 * serves). It talks to a Samsung launcher's badge provider (content://com.sec.badge/apps) when one
 * is installed; where none is, badging is unsupported.
 */
package com.qs.samsungbadger;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class Badge {

    private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");

    public String mPackage;
    public String mClass;
    public int mBadgeCount;

    public static boolean isBadgingSupported(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(CONTENT_URI);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    /** Removes every badge of the calling app. */
    public static void deleteAllBadges(Context context) {
        context.getContentResolver().delete(CONTENT_URI, "package=?", new String[] { context.getPackageName() });
    }

    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put("package", mPackage);
        values.put("class", mClass);
        values.put("badgecount", mBadgeCount);
        context.getContentResolver().insert(CONTENT_URI, values);
    }
}
