/*
 * Rewrites a PayPal checkout URL before it is loaded in a WebView, and flushes WebView cookies
 * after a PayPal page. getOptimizedCheckoutURL returns the input untouched unless three things
 * hold: it parses as a URL, the WebView has a context, and either the PayPal app is installed or a
 * stored PayPal cookie contains login_email. A URL on the PayPal host is then rebuilt into a
 * hermes checkout URL, and any other URL gets landing_page=login appended. setCookiesEnabled
 * persists the cookie store for PayPal URLs.
 */
package com.calreria.mmcreceipt.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class PayPalSecureURL {

    private static final String PP_HOST_NAME = "https://www.paypal.com";
    private static final String PP_PACKAGE_NAME = "com.paypal.android.p2pmobile";
    private static final String PP_COOKIE_IDENTIFIER = "login_email";
    private static final String PP_TOKEN_PARAM_PATH = "token";
    private static final String PP_CHECKOUT_URL_PATH = "webapps/hermes";
    private static final String PP_CHECKOUT_REDIRECT_PARAM_PATH = "hermesLoginRedirect";

    private static final String PP_PARAM_LANDING_PAGE = "landing_page";
    private static final String PP_PARAM_LOGIN = "login";

    @NonNull
    public static String getOptimizedCheckoutURL(@NonNull final WebView webView,
                                                 @NonNull final String checkoutUrl) {
        if (!isValidUrl(checkoutUrl) || webView.getContext() == null) {
            return checkoutUrl;
        }

        final boolean isPayPalApp = checkIfPayPalAppAvailable(webView.getContext(), PP_PACKAGE_NAME);

        // If the PayPal app is available or PayPal cookies exist, update the input checkout url
        if (isPayPalApp || checkIfPayPalCookiesExist(PP_HOST_NAME)) {
            final Uri origUri = Uri.parse(checkoutUrl);
            // Matches on the full URL text, so the host name appearing anywhere, including inside
            // a query value, takes this branch.
            if (origUri.toString().contains(PP_HOST_NAME)) {
                // If checkout URL contains expected host name, convert URL to a PayPal checkout
                // URL form
                return new Uri.Builder()
                        .scheme(origUri.getScheme())
                        .authority(origUri.getHost())
                        .path(PP_CHECKOUT_URL_PATH)
                        .appendQueryParameter(
                                PP_TOKEN_PARAM_PATH,
                                origUri.getQueryParameter(PP_TOKEN_PARAM_PATH))
                        .appendQueryParameter(PP_CHECKOUT_REDIRECT_PARAM_PATH, "true")
                        .build().toString();
            } else {
                // Keeps the whole original URL and adds landing_page=login after its existing
                // parameters.
                return origUri.buildUpon()
                        .appendQueryParameter(PP_PARAM_LANDING_PAGE, PP_PARAM_LOGIN)
                        .build().toString();
            }
        }

        return checkoutUrl;
    }

    public static void setCookiesEnabled(@NonNull final String lastUrl) {
        // Acts only on a parseable URL containing the PayPal host; any other URL leaves the cookie
        // store as it is.
        if (isValidUrl(lastUrl) && lastUrl.contains(PP_HOST_NAME)) {
            // Lollipop and later persist cookies through CookieManager.flush; older releases use
            // CookieSyncManager.sync instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final CookieManager cm = CookieManager.getInstance();
                cm.flush();
            } else {
                final CookieSyncManager cm = CookieSyncManager.getInstance();
                cm.sync();
            }
        }
    }

    private static boolean checkIfPayPalAppAvailable(@NonNull final Context context, @NonNull final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // A missing package raises NameNotFoundException, which maps to false.
            final PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return info != null;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isValidUrl(@NonNull final String url) {
        try {
            // Both steps must pass: the URL constructor rejects unknown protocols, and toURI
            // rejects characters that are not valid in a URI, such as spaces.
            final URL u = new URL(url);
            u.toURI();
            return true;
        } catch (URISyntaxException | MalformedURLException e) {
            return false;
        }
    }

    private static boolean checkIfPayPalCookiesExist(@NonNull final String domain) {
        final CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns null when nothing is stored for the domain, which the null check
        // handles.
        final String cookiesString = cookieManager.getCookie(domain);
        return cookiesString != null && cookiesString.contains(PP_COOKIE_IDENTIFIER);
    }
}
