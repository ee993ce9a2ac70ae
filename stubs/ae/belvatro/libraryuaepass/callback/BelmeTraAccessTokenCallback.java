// Stand-in for the UAE PASS library (a sign-in service, not served): the sign-in result callback.
package ae.belvatro.libraryuaepass.callback;

public interface BelmeTraAccessTokenCallback {

    void getToken(String accessToken, String state, String error);
}
