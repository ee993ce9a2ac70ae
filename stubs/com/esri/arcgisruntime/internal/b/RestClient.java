// Stand-in for ArcGIS Runtime (not served): GETs a JSON answer of an ArcGIS REST service.
package com.esri.arcgisruntime.internal.b;

import com.esri.arcgisruntime.geometry.SpatialReference;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class RestClient {

  public static JSONObject get(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
      }
      try (InputStream in = connection.getInputStream()) {
        JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        // The REST API reports its own failures as {"error":{"code":..,"message":".."}} with HTTP 200.
        if (json.has("error")) {
          throw new IOException(json.getJSONObject("error").optString("message"));
        }
        return json;
      }
    } finally {
      connection.disconnect();
    }
  }

  /** The "spatialReference":{"wkid":..} member of a REST answer, or null when it has none. */
  public static SpatialReference spatialReference(JSONObject json) {
    JSONObject sr = json.optJSONObject("spatialReference");
    return sr == null || !sr.has("wkid") ? null : new SpatialReference(sr.optInt("wkid"));
  }
}
