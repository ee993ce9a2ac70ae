// Stand-in for ArcGIS Runtime (not served): keeps the self-signed certificate listener (the JVM's trust store decides trust here).
package com.esri.arcgisruntime.security;

public final class AuthenticationManager {

  private static SelfSignedCertificateListener sSelfSignedCertificateListener;

  public static void setSelfSignedCertificateListener(SelfSignedCertificateListener listener) {
    sSelfSignedCertificateListener = listener;
  }
}
