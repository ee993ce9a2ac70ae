// Stand-in for ArcGIS Runtime (not served): keeps the license key and checks nothing.
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {

  private static String sLicense;

  public static void setLicense(String license) {
    sLicense = license;
  }
}
