/*
 * Two helpers: one reads a single key from an asset properties file, the other reads a whole
 * stream into a string.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.content.res.Resources;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ResourceUtils {
  
  /**
   * Returns null when the key is absent or the file cannot be loaded. In the second case
   * loadProperties returns null, getProperty throws a NullPointerException, and that exception is
   * caught and reported to Flurry.
   */
  public final static String loadPropertyValue(Resources resources, 
      Context context, String filePath, String key){
    String propertyValue = null;
    try{
      PropertiesLoader propertiesLoader = new PropertiesLoader();
      Properties properties = propertiesLoader.loadProperties(resources, 
          filePath, context);
      propertyValue = properties.getProperty(key);
    }catch(NullPointerException e){
      Map<String, String> params = new HashMap<String, String>();
      params.put("HelperJsonStatic", e.getMessage());
      FlurryAgent.logEvent("loadKeyFromAssetFile", params);
    }
    return propertyValue;
  }
  
  /**
   * Decodes the stream as UTF-8 in 2048-character chunks until read returns -1. The stream is
   * always closed, even when reading throws.
   */
  public final static String readStreamToString(InputStream stream) throws IOException {
    final Writer writer = new StringWriter();
    final char[] buffer = new char[2048];
    try {
        final Reader reader = new BufferedReader(
                new InputStreamReader(stream, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
    } finally {
        stream.close();
    }
    return writer.toString();
}
}
