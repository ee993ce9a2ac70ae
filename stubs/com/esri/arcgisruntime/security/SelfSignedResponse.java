// Stand-in for ArcGIS Runtime (not served): the answer to a self-signed certificate.
package com.esri.arcgisruntime.security;

public final class SelfSignedResponse {

  private final boolean mTrust;
  private final boolean mCacheResponse;

  public SelfSignedResponse(boolean trust, boolean cacheResponse) {
    mTrust = trust;
    mCacheResponse = cacheResponse;
  }
}
