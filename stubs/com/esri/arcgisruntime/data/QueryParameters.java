// Stand-in for ArcGIS Runtime (not served): the where clause or the geometry and spatial relationship of a feature query.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

public final class QueryParameters {

  public enum SpatialRelationship {
    // ArcGIS REST: the query geometry is within the feature's geometry.
    WITHIN("esriSpatialRelWithin");

    final String mRestName;

    SpatialRelationship(String restName) {
      mRestName = restName;
    }
  }

  String mWhereClause;
  Geometry mGeometry;
  SpatialRelationship mSpatialRelationship;

  public void setWhereClause(String whereClause) {
    mWhereClause = whereClause;
  }

  public void setGeometry(Geometry geometry) {
    mGeometry = geometry;
  }

  public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
    mSpatialRelationship = spatialRelationship;
  }
}
