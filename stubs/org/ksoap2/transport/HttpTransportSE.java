// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client. POSTs the envelope over HTTP(S).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts the envelope as SOAP 1.1 and parses the reply; requestDump and responseDump are filled on
 * every call here, whereas ksoap2 fills them only when its debug field is set.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        requestDump = envelope.writeRequest();
        responseDump = null;
        byte[] body = requestDump.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream is = in) {
                responseDump = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
            envelope.parseResponse(responseDump);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
        } finally {
            c.disconnect();
        }
    }
}
