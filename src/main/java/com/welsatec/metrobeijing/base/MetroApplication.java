/*
 * Initializes ActiveAndroid when the process starts, before any model is saved or queried.
 */
package com.welsatec.metrobeijing.base;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class MetroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
