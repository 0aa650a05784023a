/*
 * Launcher screen for the Volley tests: lists four named activity classes and starts the one
 * tapped. The ArrayAdapter shows each NamedClass entry in a simple_list_item_1 row. onItemClick
 * maps the tapped position straight back into the same list to get the class for the Intent.
 */
package com.youku.tv.assistant.test.volley;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youku.smart.assistant.R;

import java.util.Arrays;
import java.util.List;

public class MainTestActivity extends BaseTestActivity implements AdapterView.OnItemClickListener {
    
    private ListView mListView;
    /**
     * List order is the display order, and the position in onItemClick indexes this fixed-size
     * list directly; ArrayAdapter renders each entry through its toString.
     */
    private List<NamedClass> mData = Arrays.asList(new NamedClass("SimpleRequest", 
                                                                    SimpleRequestTestActivity.class),
                                                   new NamedClass("ViewBackground", 
                                                                    ViewBackgroundTestActivity.class),
                                                   new NamedClass("ImageLoading", 
                                                                    ImageLoadingTestActivity.class),
                                                   new NamedClass("ImageListLoading", 
                                                                    ListLoadingImageTestActivity.class)
                                                   );
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_volley_activity_main);
        
        mListView = (ListView) findViewById(R.id.main_list);
        ArrayAdapter<NamedClass> adapter = new ArrayAdapter<NamedClass>(
                this, android.R.layout.simple_list_item_1, mData);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        NamedClass namedClass = mData.get(position);
        // Uses the activity field set in BaseTestActivity.onCreate as the Context.
        Intent intent = new Intent(activity, namedClass.type);
        startActivity(intent);
    }

}
