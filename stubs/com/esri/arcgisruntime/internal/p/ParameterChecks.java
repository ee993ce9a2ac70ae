// Stand-in for ArcGIS Runtime (not served): argument checks.
package com.esri.arcgisruntime.internal.p;

public final class ParameterChecks {

  public static void requireNonNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Parameter %s must not be null", name));
    }
  }
}
