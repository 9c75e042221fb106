/*
 * Stand-in for Google's Instance ID (play-services-iid, which no registry here serves). The
 * instance id is made once per install and kept in the app's preferences; a token is derived from
 * it, the sender and the scope, so it stays the same until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class InstanceID {

    private final String mId;

    private InstanceID(String id) {
        mId = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            id = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws java.io.IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((mId + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8"));
            return mId + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new java.io.IOException(e);
        }
    }
}
