// Stand-in for React Native's host activity: its JS engine cannot run on the JVM. Like the host, it
// asks for the main component's name when it starts and logs the component that it would run.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
    }
}
