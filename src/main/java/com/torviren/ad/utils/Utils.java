/*
 * Static helpers for an ad client: they format durations and elapsed times as text, extract regex
 * groups, run AsyncTasks, check connectivity and add device and app query parameters to a request
 * URL. The methods share no state; addParams is the only caller of the private getters getIdfa,
 * getNetwork, getCarrier and getAppLable.
 */
package com.torviren.ad.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
    /**
     * Lets "." match any character, including line terminators.
     */
    public static final int DOTALL = 0x20;
    /**
     * Performs matching in a case-insensitive manner.
     */
    public static final int CASE_INSENSITIVE = 0x02;
	
	/**
	 * Whitespace-only text counts as empty, so "  " gives false.
	 */
	public static boolean isNotEmpty(String text){
		if (text != null && !text.trim().equals("")) return true;
		
		return false;
	}
	
	
	/**
	 * Builds length text
	 * @param length length in seconds
	 * @return formatted length, or null for zero
	 */
	public static String buildString(int length){

		// Example: 3725 gives hours 1, minutes (3725%3600)/60=2 and seconds 5, so "1:02:05". 754
		// gives "12:34", 7 gives "0:07" and 0 gives null.
		int hours;
		int minutes;
		int seconds;
		String formattedLength=null;
		
		if (length!=0){
			
			//Length calculation
			hours=length/3600;
			// This is the total minute count, which is right only under an hour; the hours branch
			// computes it again.
			minutes=length/60;
			seconds=length%60;
		
			//Length text building
			if (hours!=0){
				
				//Hours
				formattedLength=hours+"";
				
				//minutes
				minutes=(length%3600)/60;
				if (minutes!=0)
					formattedLength+=(minutes<10 ? ":0" : ":")+minutes;
				else
					formattedLength+=":00";
				
				//seconds
				seconds=length%60;
				if (seconds!=0){
					if (seconds<10)
						formattedLength+=":0"+seconds;
					else
						formattedLength+=":"+seconds;
				}
				else
					formattedLength+=":00";
			}
			else{
				
				if (minutes!=0){
					formattedLength=minutes+"";
					
					if (seconds!=0){
						if (seconds<10)
							formattedLength+=":0"+seconds;
						else
							formattedLength+=":"+seconds;
					}
					else
						formattedLength+=":00";
					
				}
				else{
					if (length<10) formattedLength="0:0"+length;
					else formattedLength="0:"+length;
				}
			}
		}
		
		return formattedLength;
	}
	
	
	
	/**
	 * Checks whether screen is on lansape orientation
	 * @param act
	 * @return
	 */
	public static boolean isLandScape(Activity act){
		// An undefined orientation also counts as landscape.
		int orientaion=act.getResources().getConfiguration().orientation;
		if ((orientaion==Configuration.ORIENTATION_LANDSCAPE)||
				(orientaion==Configuration.ORIENTATION_UNDEFINED))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Returns the last group of the last match, or null when nothing matches or the pattern has no
	 * groups; e.g. "a1b2" with "(\\d)" gives "2".
	 */
	public static String scrapSingle(String body, String regexp){
		String lastGroup=null;
		// The flag values equal Pattern.CASE_INSENSITIVE and Pattern.DOTALL.
		Pattern pattern = Pattern.compile(regexp,CASE_INSENSITIVE | DOTALL);
	
		Matcher matcher = pattern.matcher(body);
    	
    	while(matcher.find()) {
    		int num=matcher.groupCount();
    		for (int x=1;x<=num;x++)
    			lastGroup=matcher.group(x);
    	}
    	
    	return lastGroup;
	}
	
	
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task,
            P... params) {
        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
        // executor lets them run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }
	
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	public static String getDatedifference(Date start,Date end){
		// Whole minutes. The thresholds are 43200 minutes (30 days), 1440 (one day) and 60 (one
		// hour); e.g. 90 gives "1 Hour ago" and 3000 gives "2 Days ago".
		long diff = (end.getTime() - start.getTime()) / (1000 * 60);
		
		String text = null;
		
		long temp = diff / (43200);
		if(temp > 0){
			if(temp < 2)
				text = temp +" Month ago";
			else
				text = temp +" Months ago";
		}
		else {
			temp = diff / (1440);
			if(temp > 0){
				if(temp < 2)
					text = temp +" Day ago";
				else
					text = temp +" Days ago";
			}
			else {
				temp = diff / (60);
				if(temp > 0){
					if(temp < 2)
						text = temp +" Hour ago";
					else 
						text = temp +" Hours ago";
				}
				else {
					if(diff > 0){
						if(diff < 2)
							text = diff +" Minute ago";
						else
							text = diff +" Minutes ago";
						
					}
					else  {
						// Under one minute, including when end is before start, the text is given
						// in seconds instead.
						diff = (end.getTime() - start.getTime()) / 1000;
		
						text = diff +" Seconds ago";
					}
				}
			}
		}
		return text;
	}

	/**
	 * Example: 90061 gives minutes 1501, hours 25 and days 1, so "1d 01:01:01". Hours appear only
	 * when hours%24 is above 0, so 86400 gives "1d 00:00" and 59 gives "00:59".
	 */
	public static String formatTime(long seconds) {
		String caption = "";

		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		String secondsD = String.valueOf(seconds % 60);
		String minutesD = String.valueOf(minutes % 60);
		String hoursD = String.valueOf(hours % 24);

		if (seconds % 60 < 10)
			secondsD = "0" + seconds % 60;

		if (minutes % 60 < 10)
			minutesD = "0" + minutes % 60;

		if (hours % 24 < 10)
			hoursD = "0" + hours % 24;

		if (days > 0)
			caption += days + "d ";

		if (hours % 24 > 0)
			caption += hoursD + ":";

		caption += minutesD + ":" + secondsD;

		return caption;
	}

	public static String addParams(String url, Context context,String idfa,boolean te){
		
			// Each parameter begins with &, so url must already have a query part; osvers and
			// network are added without encoding.
			url += "&idfa="+getIdfa(idfa, context)
					+"&osvers="+Build.VERSION.RELEASE
					+"&network="+getNetwork(context)
					+"&carrier="+URLEncoder.encode(getCarrier(context))
					+"&package="+URLEncoder.encode(context.getPackageName())
					+"&native="+"true"
					+"&te="+te
					+"&appname="+URLEncoder.encode(getAppLable(context));
		
		return url;
	}



	private static String getIdfa(String idfa, Context context) {
		// An id passed by the caller takes priority; otherwise the device's ANDROID_ID is used.
		if(isNotEmpty(idfa)){
			return idfa;
		}
		return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}

	private static String getNetwork(Context context) {
		// Stays "u" when there is no active connection, or when its type is neither Wi-Fi nor
		// mobile.
		String network_type = "u";
	    ConnectivityManager cm =
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo active_network = cm.getActiveNetworkInfo();
	    if(active_network != null && active_network.isConnectedOrConnecting()){
	        // connected to the internet
	        if(active_network.getType() == ConnectivityManager.TYPE_WIFI){
	            network_type = "wifi";
	        }
	        else if(active_network.getType() == ConnectivityManager.TYPE_MOBILE){
	            network_type = "cell";
	        }
	    } 
	    return network_type;
	}
	
	private static String getAppLable(Context pContext) {
	    PackageManager lPackageManager = pContext.getPackageManager();
	    ApplicationInfo lApplicationInfo = null;
	    try {
	        lApplicationInfo = lPackageManager.getApplicationInfo(
	                          pContext.getApplicationInfo().packageName,0);
	    } catch (final PackageManager.NameNotFoundException e) {}
	    // Falls back to "Unknown" when the package lookup fails.
	    return (String) (lApplicationInfo != null ? 
	                     lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
	}
	
	private static String getCarrier(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    return manager.getNetworkOperatorName();
	}
}
