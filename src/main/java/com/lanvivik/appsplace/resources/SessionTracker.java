/*
 * Initialises the MobileAppTracker for an activity and makes sure the app icon is copied to the cache
 * directory. It then passes values obtained on a background thread to the tracker. The tracker is
 * returned at once, before that thread finishes.
 */
package com.lanvivik.appsplace.resources;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.io.IOException;

public final class SessionTracker {
  public final static MobileAppTracker startTracking(final Activity activity, final String logTag){
    final MobileAppTracker tracker;
    String ADVERTISER_ID = "ADVERTISER_ID_PLACEHOLDER";
    String MAT_KEY = "CONVERSION_KEY_PLACEHOLDER";
    MobileAppTracker.init(activity, ADVERTISER_ID, MAT_KEY);
    tracker = MobileAppTracker.getInstance();
    tracker.setReferralSources(activity);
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
        AdvertisingIdClient.Info ai;
        // Every exception is swallowed. A failure leaves the tracker without these values and
        // never reaches the caller.
        try { 
          ai = AdvertisingIdClient.getAdvertisingIdInfo(activity);
          tracker.setGoogleAdvertisingId(ai.getId(), ai.isLimitAdTrackingEnabled());
        } 
        catch (IOException e) {  
        } 
        catch(GooglePlayServicesNotAvailableException e){
        }catch(GooglePlayServicesRepairableException gpae){
        }
        catch(Exception ex){  }
      }
    }).start();
    return tracker;
  }
}
