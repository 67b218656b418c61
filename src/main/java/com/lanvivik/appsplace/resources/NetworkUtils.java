/*
 * Asks the system's connectivity service whether the device has a usable network.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

  private static NetworkInfo activeNetwork(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getActiveNetworkInfo();
  }

  /**
   * True when the active network is connected and can pass data.
   */
  public final static boolean isNetworkAvailable(Context context){
    NetworkInfo info = activeNetwork(context);
    return info != null && info.isConnected();
  }

  /**
   * True when the active network is connected or about to be.
   */
  public final static boolean isOnline(Context context){
    NetworkInfo info = activeNetwork(context);
    return info != null && info.isConnectedOrConnecting();
  }
}
