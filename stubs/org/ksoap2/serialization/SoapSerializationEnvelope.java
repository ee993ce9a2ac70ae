// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client. Writes the request envelope and reads the result.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the request element declares its namespace as the default, so its parameters share it. */
    public boolean dotNet;

    boolean base64;
    private SoapObject bodyOut;
    private SoapPrimitive response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the first child of the response element in the Body (the XResult element). */
    public Object getResponse() {
        return response;
    }

    public String writeRequest() {
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<s:Envelope xmlns:s=\"").append(ENV).append("\"><s:Body>");
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo p : bodyOut.properties) {
            String text = p.value == null ? "" : base64 && p.value instanceof byte[]
                    ? Base64.getEncoder().encodeToString((byte[]) p.value) : String.valueOf(p.value);
            // Each parameter is written without an xsi:type attribute and its PropertyInfo type is
            // ignored, whereas ksoap2 writes a type for each parameter unless implicit types are
            // set.
            sb.append('<').append(p.name).append('>').append(escape(text)).append("</").append(p.name).append('>');
        }
        sb.append("</").append(tag).append("></s:Body></s:Envelope>");
        return sb.toString();
    }

    /** Reads an answer envelope; a Fault in the Body is thrown as a SoapFault. */
    public void parseResponse(String xml) throws IOException {
        response = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser p = factory.newPullParser();
            p.setInput(new StringReader(xml));
            for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                if (t == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) {
                    if (p.nextTag() != XmlPullParser.START_TAG) {
                        return;
                    }
                    if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace())) {
                        String faultstring = "SOAP Fault";
                        for (t = p.next(); t != XmlPullParser.END_DOCUMENT
                                && !(t == XmlPullParser.END_TAG && "Fault".equals(p.getName())); t = p.next()) {
                            if (t == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
                                faultstring = p.nextText();
                            }
                        }
                        throw new SoapFault(faultstring);
                    }
                    if (p.nextTag() == XmlPullParser.START_TAG) {
                        // A result with child elements makes nextText throw, which ends as an
                        // IOException below, whereas ksoap2 would build a SoapObject for it.
                        response = new SoapPrimitive(p.nextText());
                    }
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
