/*
 * Declares two activity callbacks, one for starting and one for going to the background.
 */
package com.evroren.lib.lifecycle;

import android.app.Activity;

public interface ApplicationLifecycleCallback {
	public void onStarted(Activity activity);
	
	public void onSentToBackground(Activity activity);
}
