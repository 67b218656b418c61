/*
 * Sends signed form POSTs. The parameter map is serialized to a string, a signature of that string
 * goes in the query string, and the serialized parameters go in the body as the "data" field. The
 * response entity is returned only for HTTP 200.
 */
package com.lanvivik.appsplace.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class HttpRequests {
  
  /**
   * Returns null if serialization throws, and the exception is discarded.
   */
  private static String toJson(Object signableObj) {
    final com.google.gson.Gson serializableGson = new com.google.gson.Gson();
    String signableData = null;
    try {
      signableData = serializableGson.toJson(signableObj);
    } catch (Exception ex) {
    }
    return signableData;
  }
  
  public final static HttpEntity postSignedRequest(String endpointUrl, 
      Map<String, String> params, String deviceId){
    // Creates a new client on every call. The request blocks, so it must run off the UI thread, as
    // fetchPage does from doInBackground.
    HttpClient client = new DefaultHttpClient();
    HttpResponse response;
    HttpPost post;
    String jsonPayload = HttpRequests.toJson(params);
    try {
      // the JSON payload is signed with a per-device key and the signature is sent in the query
      String signingKey = "SIGNING_KEY_PLACEHOLDER" + deviceId;
      String signature = HmacSigner.hmacSha1(jsonPayload, signingKey);
      // The trimmed signature gets a trailing dot and is sent as query parameter s, appended to
      // endpointUrl after "?s=".
      signature = signature.trim() + ".";
      post = new HttpPost( new URI(endpointUrl + "?s=" + signature) );
      List<NameValuePair> nvps = new ArrayList<NameValuePair>();
      nvps.add(new BasicNameValuePair("data", jsonPayload.toString()));
      post.setEntity(new UrlEncodedFormEntity(nvps));
      post.setHeader("Content-type", "application/x-www-form-urlencoded");
      response = client.execute(post);
      // Any status other than 200, or any caught exception, ends in a null return, which callers
      // read as no data.
      if(response.getStatusLine().getStatusCode() == 200){
        return response.getEntity();
      }
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }catch(SignatureException e){
      e.printStackTrace();
    }
    return null;
  }
}
