/*
 * Builds the access-token request model for a sign-in library, choosing the acr values according
 * to whether a companion app package is installed on the device. Settings are copied from static
 * fields of MainActivity into constants. getAuthenticationRequestModel asks isPackageInstalled
 * which acr values to use, appends the locale, and passes everything to the model's constructor.
 */
package com.belmetra;

import ae.belvatro.libraryuaepass.business.Environment;
import ae.belvatro.libraryuaepass.business.authentication.model.BelmeTraAccessTokenRequestModel;

import android.content.Context;
import android.content.pm.PackageManager;

import welvazo.com.maskaniapp.MainActivity;

public class BelmeTraRequestModels  {

    /**
     * These constants are read from MainActivity once, when this class is initialized, so
     * MainActivity's values must be set before this class is first used; later changes there are
     * not seen here.
     */
    private static final String UAE_PASS_CLIENT_ID = MainActivity.clientId;
    private static final String UAE_PASS_CLIENT_SECRET = MainActivity.clientSecret;
    private static final String REDIRECT_URL = MainActivity.redirectUrl;
    private static final Environment UAE_PASS_ENVIRONMENT = Environment.PRODUCTION;
    private static final String RESPONSE_TYPE = MainActivity.responseType;
    private static final String SCOPE = MainActivity.scope;
    private static final String ACR_VALUES_MOBILE = MainActivity.acrValuesMobile;
    private static final String ACR_VALUES_WEB = MainActivity.acrValuesWeb;

    private static final String UAE_PASS_PACKAGE_ID = "ae.belmetra.mainapp";
    private static final String UAE_PASS_QA_PACKAGE_ID = "ae.belmetra.mainapp.qa";

    private static final String DOCUMENT_SIGNING_SCOPE = "urn:safelayer:eidas:sign:process:document";

    private static final String SCHEME = "مسكني";
    private static final String SUCCESS_HOST = "success";
    private static final String FAILURE_HOST = "failure";


    private static boolean isPackageInstalled(PackageManager packageManager) {

        String packageId = null;

        // Only PRODUCTION and STAGING map to a package id, and the environment is fixed to
        // PRODUCTION above, so the production id is the one looked up.
        if(UAE_PASS_ENVIRONMENT == Environment.PRODUCTION){
            packageId = UAE_PASS_PACKAGE_ID;
        } else if(UAE_PASS_ENVIRONMENT == Environment.STAGING){
            packageId = UAE_PASS_QA_PACKAGE_ID;
        }
        try {
            packageManager.getPackageInfo(packageId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static BelmeTraAccessTokenRequestModel getAuthenticationRequestModel(Context context) {

        String acrValues;

        if(isPackageInstalled(context.getPackageManager())){
            acrValues = ACR_VALUES_MOBILE;
        } else{
            acrValues = ACR_VALUES_WEB;
        }
        // For example, acr values "X" and locale "en" become "X&ui_locales=en"; a null locale is
        // appended as the text "null".
        acrValues = acrValues + "&ui_locales="+ (MainActivity.belmeTraLocale);

         return new BelmeTraAccessTokenRequestModel(UAE_PASS_ENVIRONMENT, UAE_PASS_CLIENT_ID, UAE_PASS_CLIENT_SECRET,
                SCHEME, FAILURE_HOST, SUCCESS_HOST, REDIRECT_URL, SCOPE,
                RESPONSE_TYPE, acrValues);


    }
}
