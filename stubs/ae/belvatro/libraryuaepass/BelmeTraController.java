// Stand-in for the UAE PASS library (a sign-in service, not served): hands the sign-in over to the
// UAE PASS app or browser and reads the callback link it sends back. The code handed back is used as
// the access token (no token exchange).
package ae.belvatro.libraryuaepass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ae.belvatro.libraryuaepass.business.authentication.model.BelmeTraAccessTokenRequestModel;
import ae.belvatro.libraryuaepass.callback.BelmeTraAccessTokenCallback;

public final class BelmeTraController {

    public static final BelmeTraController INSTANCE = new BelmeTraController();

    static final String AUTHORIZE_URL = "https://www.maskani.ae/uaepass/authorize";

    private BelmeTraAccessTokenRequestModel model;
    private BelmeTraAccessTokenCallback callback;

    private BelmeTraController() {
    }

    public void getAccessToken(Context context, BelmeTraAccessTokenRequestModel model,
                               BelmeTraAccessTokenCallback callback) {
        this.model = model;
        this.callback = callback;
        // acr_values goes as given: the caller appends further parameters to it ("&ui_locales=..").
        String link = AUTHORIZE_URL
                + "?redirect_uri=" + Uri.encode(model.getRedirectUrl())
                + "&client_id=" + Uri.encode(model.getClientId())
                + "&scope=" + Uri.encode(model.getScope())
                + "&response_type=" + Uri.encode(model.getResponseType())
                + "&acr_values=" + model.getAcrValues();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Reads the callback link "scheme://host?code=..&state=..": success or failure host of the kept request. */
    public void resume(String url) {
        if (model == null || callback == null || url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!model.getScheme().equals(uri.getScheme())) {
            return;
        }
        BelmeTraAccessTokenCallback cb = callback;
        String state = uri.getQueryParameter("state");
        if (model.getSuccessHost().equals(uri.getHost())) {
            callback = null;
            cb.getToken(uri.getQueryParameter("code"), state, null);
        } else if (model.getFailureHost().equals(uri.getHost())) {
            callback = null;
            String error = uri.getQueryParameter("error");
            cb.getToken(null, state, error != null ? error : "failure");
        }
    }
}
