// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that the stand-in reports for every load: no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
