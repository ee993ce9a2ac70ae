// Stand-in for ArcGIS Runtime (not served): a layer of a map service, queried over ArcGIS REST (GET <url>?f=json once for the table's name, then GET <url>/query).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.b.BackgroundFuture;
import com.esri.arcgisruntime.internal.b.RestClient;
import com.esri.arcgisruntime.security.UserCredential;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceFeatureTable {

  public enum QueryFeatureFields {
    LOAD_ALL
  }

  private final String mUri;
  private UserCredential mCredential;
  private String mTableName;
  private SpatialReference mSpatialReference;

  public ServiceFeatureTable(String uri) {
    mUri = uri;
  }

  /** Kept; the stand-in server asks for no login. */
  public void setCredential(UserCredential credential) {
    // Only stored: ArcGIS Runtime authenticates the table's requests with it, while this stub
    // sends them without it.
    mCredential = credential;
  }

  public String getTableName() {
    return mTableName;
  }

  public SpatialReference getSpatialReference() {
    return mSpatialReference;
  }

  public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query, QueryFeatureFields queryFields) {
    // LOAD_ALL: every field of every feature.
    StringBuilder url = new StringBuilder(mUri).append("/query?f=json&outFields=*&returnGeometry=true");
    if (query.mWhereClause != null) {
      url.append("&where=").append(URLEncoder.encode(query.mWhereClause, StandardCharsets.UTF_8));
    }
    if (query.mGeometry != null) {
      // Only a Point works as query geometry here; ArcGIS Runtime takes any geometry, but this
      // cast throws ClassCastException.
      Point point = (Point) query.mGeometry;
      String relationship = query.mSpatialRelationship == null ? "esriSpatialRelIntersects"
          : query.mSpatialRelationship.mRestName;
      url.append("&geometry=").append(URLEncoder.encode(point.getX() + "," + point.getY(), StandardCharsets.UTF_8))
          .append("&geometryType=esriGeometryPoint&spatialRel=").append(relationship);
    }
    final String queryUrl = url.toString();
    return new BackgroundFuture<>(() -> {
      // The table loads its layer's description before its first query.
      if (mTableName == null) {
        mTableName = RestClient.get(mUri + "?f=json").getString("name");
      }
      JSONObject answer = RestClient.get(queryUrl);
      mSpatialReference = RestClient.spatialReference(answer);
      List<Feature> features = new ArrayList<>();
      JSONArray jsonFeatures = answer.getJSONArray("features");
      for (int i = 0; i < jsonFeatures.length(); i++) {
        JSONObject jsonFeature = jsonFeatures.getJSONObject(i);
        Map<String, Object> attributes = new HashMap<>();
        JSONObject jsonAttributes = jsonFeature.getJSONObject("attributes");
        for (Iterator<String> keys = jsonAttributes.keys(); keys.hasNext(); ) {
          String key = keys.next();
          attributes.put(key, jsonAttributes.isNull(key) ? null : jsonAttributes.get(key));
        }
        JSONObject jsonGeometry = jsonFeature.optJSONObject("geometry");
        // Every geometry is read as polygon rings; ArcGIS Runtime keeps each feature's geometry
        // type, while here a point or line answer fails the query.
        features.add(new Feature(attributes, jsonGeometry == null ? null : toPolygon(jsonGeometry), this));
      }
      return new FeatureQueryResult(features);
    });
  }

  private Polygon toPolygon(JSONObject jsonGeometry) throws Exception {
    List<List<Point>> rings = new ArrayList<>();
    JSONArray jsonRings = jsonGeometry.getJSONArray("rings");
    for (int i = 0; i < jsonRings.length(); i++) {
      JSONArray jsonRing = jsonRings.getJSONArray(i);
      List<Point> ring = new ArrayList<>();
      for (int j = 0; j < jsonRing.length(); j++) {
        ring.add(new Point(jsonRing.getJSONArray(j).getDouble(0), jsonRing.getJSONArray(j).getDouble(1), mSpatialReference));
      }
      rings.add(ring);
    }
    return new Polygon(rings, mSpatialReference);
  }
}
