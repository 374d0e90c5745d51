/*
 * Splash screen that takes all its behaviour from BaseSplashActivity; foreground checks use its
 * type to skip it.
 */
package com.velrotor.ui;

import com.evroren.lib.ui.BaseSplashActivity;

public class SplashScreen extends BaseSplashActivity {

}
