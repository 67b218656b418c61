/*
 * Initialises the g tracker for an activity and makes sure the app icon is copied to the cache
 * directory. It then passes values obtained on a background thread to the tracker. The tracker is
 * returned at once, before that thread finishes.
 */
package com.lanvivik.appsplace.resources;

import android.app.Activity;

import com.mobileapptracker.g;

import java.io.File;
import java.io.IOException;

public final class SessionTracker {
  public final static g startTracking(final Activity activity, final String logTag){
    final g tracker;
    String ADVERTISER_ID = "ADVERTISER_ID_PLACEHOLDER";
    String MAT_KEY = "CONVERSION_KEY_PLACEHOLDER";
    g.a(activity, ADVERTISER_ID, MAT_KEY);
    tracker = g.a();
    tracker.a(activity);
    final File iconsCacheFile = new File(activity.getCacheDir(), "AppsPlace.png");
    boolean iconsCacheDeleted = false;
    // the cached icon exists: look for the image loader cache before copying it again
    if(iconsCacheFile.exists()){
      File[] caches = activity.getCacheDir().listFiles();
      for(int i = 0; i < caches.length; i++){
        // Matches the image loader's cache folder inside this app's cache directory. A match copies
        // the icon again and sets iconsCacheDeleted, which leads to tracker.e().
        if(caches[i].getPath().equals(new File(activity.getCacheDir(), "uil-images").getPath())){
          DeviceInfo.copyIconToCache(activity);
          iconsCacheDeleted = true;
          break;
        }
      }
    }else{
      // A missing icon file is copied here, but iconsCacheDeleted stays false, so tracker.e() is
      // not called.
      DeviceInfo.copyIconToCache(activity);
    }
    if(iconsCacheDeleted){
      tracker.e();
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        com.google.android.gms.ads.a.a_2.a_3 ai;
        // Every exception is swallowed. A failure leaves the tracker without these values and
        // never reaches the caller.
        try { 
          ai = com.google.android.gms.ads.a.a_2.a(activity);
          tracker.a(ai.a(), ai.b());
        } 
        catch (IOException e) {  
          String logPrefix = logTag;
        } 
        catch(com.google.android.gms.common.a_2 e){
          String logPrefix = logTag;
        }catch(com.google.android.gms.common.c gpae){
          String logPrefix = logTag;
        }
        catch(Exception ex){  }
      }
    }).start();
    return tracker;
  }
}
