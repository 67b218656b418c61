/*
 * Loads a java.util.Properties object from a file in the app's assets.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesLoader {
  
  /**
   * Returns null when the asset cannot be opened or read, so callers must handle null.
   * ResourceUtils.loadPropertyValue does this by catching the resulting NullPointerException.
   */
  public final static Properties loadProperties(final Resources resources,
      String filePath, Context context){
    final AssetManager assetManager;
    assetManager = resources.getAssets();
    Properties properties;
    InputStream inputStream = null;
    try {
      inputStream = assetManager.open(filePath);
      
      properties = new Properties();
      properties.load( inputStream );
    } catch (IOException e) {
      e.printStackTrace();
      properties = null;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return properties;
  }
}
