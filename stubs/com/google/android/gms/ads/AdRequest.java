// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads is not
// served here): an empty request made by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Carries no targeting or other request data, unlike the library's AdRequest.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
