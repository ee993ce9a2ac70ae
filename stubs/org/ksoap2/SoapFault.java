// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client. A Fault answered by the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
