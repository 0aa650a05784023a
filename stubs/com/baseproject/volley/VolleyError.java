// Stands in for the maker's fork of Volley (com.baseproject.volley): a failed image or network load.
package com.baseproject.volley;

public class VolleyError extends Exception {
    private static final long serialVersionUID = 1L;

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
