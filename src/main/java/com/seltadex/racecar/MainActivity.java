package com.seltadex.racecar;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         // The theme and launch layout are applied before super.onCreate, so the splash screen is
         // visible while React starts.
         setTheme(R.style.AppTheme);
         setContentView(R.layout.launch_screen);
         SplashScreen.show(this);
         super.onCreate(savedInstanceState);
 }
     

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the component name registered from JavaScript, or nothing renders.
        return "Apazine";
    }
}
