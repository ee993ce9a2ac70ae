// Stand-in for ArcGIS Runtime (not served): one layer of a map service, as its layer list names it.
package com.esri.arcgisruntime.arcgisservices;

public final class IdInfo {

  private final int mId;
  private final String mName;

  public IdInfo(int id, String name) {
    mId = id;
    mName = name;
  }

  public String getName() {
    return mName;
  }
}
