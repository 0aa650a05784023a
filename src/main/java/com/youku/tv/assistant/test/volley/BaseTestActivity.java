/*
 * Base for the Volley test screens. It stores the activity in a protected field during onCreate so
 * subclasses and anonymous listeners can use it as a Context. It also supplies an error listener
 * whose handler does nothing.
 */
package com.youku.tv.assistant.test.volley;

import android.app.Activity;
import android.os.Bundle;

import com.baseproject.volley.Response;
import com.baseproject.volley.VolleyError;

public class BaseTestActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    
    protected Activity activity;
    
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before subclass onCreate code runs past its super call.
        activity = this;
    }
    
    @Override
    public void onStop() {
        super.onStop();

    }
}
