// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// A client of the APIs added to it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public final Map<String, Object> apis;

    private GoogleApiClient(Map<String, Object> apis) {
        this.apis = apis;
    }

    public static class Builder {
        private final Map<String, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addApi(String api, Object options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
