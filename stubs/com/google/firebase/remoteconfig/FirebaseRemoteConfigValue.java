/*
 * Stand-in for Firebase Remote Config's parameter value (see FirebaseRemoteConfig): the plug-in only
 * prints it.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String text;

    FirebaseRemoteConfigValue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
