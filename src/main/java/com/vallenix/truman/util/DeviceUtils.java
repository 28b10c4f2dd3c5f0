/*
 * Device helpers: one builds a URL-encoded id with a fixed prefix, the other guesses whether the
 * app runs in an emulator.
 */
package com.vallenix.truman.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vallenix.android.common.util.UrlUtils;

public class DeviceUtils {
	/**
	 * 对DeviceId进行编码
	 */
	public static String encodeDeviceId(String deviceId) {
		// The prefix is added before encoding, so it is encoded together with the id.
		return UrlUtils.encodeUrl("android::" + deviceId);
	}

	/**
	 * 判断是否在模拟器上运行
	 */
	public static boolean isEmulator(Context context) {
		// Checks the model name first, then the telephony device id against a fixed value; any
		// exception, such as a missing permission, is printed and yields false.
		try {
			if (android.os.Build.MODEL.equals("sdk") ||
		            Build.MODEL.equals("google_sdk")) {
				return true;
			}
			
		    TelephonyManager tm = (TelephonyManager) context
		                .getSystemService(Context.TELEPHONY_SERVICE);
		    String imei = tm.getDeviceId();
		    if (imei != null && imei.equals("000000000000000")) {    
		        return true;      
		    }
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
        
	   return false;
	}
}
