// Stand-in for the UAE PASS library (a sign-in service, not served): the sign-in request settings.
package ae.belvatro.libraryuaepass.business.authentication.model;

import ae.belvatro.libraryuaepass.business.Environment;

public class BelmeTraAccessTokenRequestModel {

    private final Environment environment;
    private final String clientId;
    private final String clientSecret;
    private final String scheme;
    private final String failureHost;
    private final String successHost;
    private final String redirectUrl;
    private final String scope;
    private final String responseType;
    private final String acrValues;

    public BelmeTraAccessTokenRequestModel(Environment environment, String clientId, String clientSecret,
                                           String scheme, String failureHost, String successHost,
                                           String redirectUrl, String scope, String responseType,
                                           String acrValues) {
        this.environment = environment;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scheme = scheme;
        this.failureHost = failureHost;
        this.successHost = successHost;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.responseType = responseType;
        this.acrValues = acrValues;
    }

    public String getClientId() {
        return clientId;
    }

    public String getScheme() {
        return scheme;
    }

    public String getFailureHost() {
        return failureHost;
    }

    public String getSuccessHost() {
        return successHost;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getAcrValues() {
        return acrValues;
    }
}
