// Stand-in for ArcGIS Runtime (not served): asked whether to trust a self-signed certificate.
package com.esri.arcgisruntime.security;

import java.security.cert.X509Certificate;

public interface SelfSignedCertificateListener {

  SelfSignedResponse checkServerTrusted(X509Certificate[] selfSignedChain, String endpoint);
}
