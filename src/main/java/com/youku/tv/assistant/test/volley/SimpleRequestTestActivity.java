/*
 * Test screen built on the app's BaseActivity template. It supplies the layout id, binds a result
 * text view and a request button, and returns false from registerReceiver. It writes the data
 * string of certain incoming events to the text view.
 */
package com.youku.tv.assistant.test.volley;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.activitys.BaseActivity;

public class SimpleRequestTestActivity extends BaseActivity {

    private TextView mTvResult;
    private Button btnRequest;
    
    @Override
    protected int getLayoutId() {
        return R.layout.test_volley_activity_simple_request;
    }

    @Override
    protected void findViewById() {
        mTvResult = (TextView) findViewById(R.id.tv_result);
        btnRequest= (Button) findViewById(R.id.btn_simple_request);
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        btnRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
            }
        });
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentFilter) {

    }
    
    @Override
    public void onReceive(String intent, int eventID, Bundle bundle) {
        // Reads data before checking the id, so the bundle must be non-null for every event.
        String data = bundle.getString("data");
        // Either of two event ids writes the bundle's data string to the result view; other ids
        // leave it unchanged. Every event is then passed on to BaseActivity.onReceive.
        if(eventID == 1048576) {
            mTvResult.setText(data);
        } else if(eventID == 1048581) {
            mTvResult.setText(data);
        }
        super.onReceive(intent, eventID, bundle);
    }
}
