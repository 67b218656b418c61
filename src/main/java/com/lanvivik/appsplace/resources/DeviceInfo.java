/*
 * Static helpers that read device facts. They return an identifier, the installed non-system apps
 * as package names or as labels, and write a copy of the app icon to the cache directory as
 * AppsPlace.png.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanvivik.appsplace.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DeviceInfo {
  public final static String getDeviceId(Context context){
    TelephonyManager telephonyManager = (TelephonyManager) 
        context.getSystemService(Context.TELEPHONY_SERVICE);
    // Uses the telephony device id when TelephonyManager returns one, and otherwise the
    // Settings.Secure ANDROID_ID.
    return telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId():
      Settings.Secure.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);
  }
  
  private final static boolean isSystemApp(final ApplicationInfo app) {
    // An app counts as a system app when its FLAG_SYSTEM bit is set. Updated system apps also
    // carry this bit, so they are excluded as well.
    return ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  public final static List<String> getNonSystemPackageNames(Context context){
    List<String> apps = null;
    List<PackageInfo> packages = null;
    PackageManager pm = context.getPackageManager();
    // Flag 0 asks for basic package info only. The list holds every installed package before
    // filtering.
    packages = pm.getInstalledPackages(0);
    apps = new ArrayList<String>();
    for(int i = 0; i < packages.size(); i++){
      PackageInfo p = packages.get(i);
      if(!isSystemApp(p.applicationInfo)){
        apps.add(p.packageName);
      }
    }
    return apps;
  }
  
  public final static List<String> getNonSystemAppLabels(Context context){
    List<String> apps = null;
    List<PackageInfo> packages = null;
    PackageManager pm = context.getPackageManager();
    packages = pm.getInstalledPackages(0);
    apps = new ArrayList<String>();
    for(int i = 0; i < packages.size(); i++){
      PackageInfo p = packages.get(i);
      if(!isSystemApp(p.applicationInfo)){
        // Labels are collected instead of package names, so two apps with the same label give
        // duplicate entries.
        apps.add(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
      }
    }
    return apps;
  }
  
  /**
   * Overwrites AppsPlace.png on every call. The whole raw resource is read into a buffer sized by
   * available() with a single read. An IOException is caught and logged, not thrown.
   */
  public final static void copyIconToCache(Context context){
    final File iconsCacheFile = new File(context.getCacheDir(), "AppsPlace.png");
    try {
      InputStream fIn = context.getResources().openRawResource(R.drawable.icon);
      OutputStream myOutput = new FileOutputStream(iconsCacheFile);
      byte[] buffer = new byte[fIn.available()];
      fIn.read(buffer);
      myOutput.write(buffer);
      fIn.close();
      myOutput.close();
    } catch (IOException e) {
      String errorLog = "Error writing " + iconsCacheFile;
      Log.e("DeviceInfo", errorLog, e);
    }
  }
}
