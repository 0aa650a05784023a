// Stands in for the maker's base library (com.baseproject.network): the description of one HTTP request.
package com.baseproject.network;

import android.content.Intent;

import java.util.Map;

/**
 * The request URL plus options given as extras: "method" ("GET" or "POST"), "connect_timeout" and
 * "read_timeout" (ms), "expires" (ms), "is_set_cookie" with "cookie", "is_update_cookie". Form
 * parameters set with setParams are sent as the POST body.
 */
public class HttpIntent extends Intent {
    final String url;
    Map<String, String> params;

    public HttpIntent(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
