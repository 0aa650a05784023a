// Stands in for the maker's fork of Volley (com.baseproject.volley): holder of the error callback type.
package com.baseproject.volley;

public final class Response {
    private Response() {
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
