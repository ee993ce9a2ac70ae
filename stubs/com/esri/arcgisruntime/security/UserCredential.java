// Stand-in for ArcGIS Runtime (not served): a user name and password, kept and not checked.
package com.esri.arcgisruntime.security;

public final class UserCredential {

  private final String mUsername;
  private final String mPassword;

  public UserCredential(String username, String password) {
    mUsername = username;
    mPassword = password;
  }
}
