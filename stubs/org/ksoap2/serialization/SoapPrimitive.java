// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client. The text of a result element.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
