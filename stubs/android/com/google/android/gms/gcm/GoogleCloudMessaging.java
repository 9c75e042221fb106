/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, which no registry here serves): the token
 * scope that RegistrationIntentService asks InstanceID for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
