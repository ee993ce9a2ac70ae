// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client. Lets byte[] parameters go as Base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
