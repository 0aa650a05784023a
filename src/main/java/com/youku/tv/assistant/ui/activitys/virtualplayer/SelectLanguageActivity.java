/*
 * Lists the languages of the current video from VirtualControllerManager and returns the chosen
 * one to the caller. The language passed in under "extra_video_language" is marked as current in
 * the adapter. Picking a row, releasing Cancel or pressing back each set result code 101 and
 * finish. Only a row pick fills the intent with the language code, name and video id.
 */
package com.youku.tv.assistant.ui.activitys.virtualplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.VideoUrlBean;
import com.youku.tv.assistant.ui.adapters.SelectLanguageAdapter;

import java.util.List;

public class SelectLanguageActivity extends Activity {
    private static final String TAG = SelectLanguageActivity.class.getSimpleName();
    
    private VirtualControllerManager virtualControllerManager = null;

    private Button btnCancel = null;
    
    private ListView language_list = null;
    
    private List<VideoUrlBean.Language> curLanguages = null;
    
    private SelectLanguageAdapter langAdapter = null;
    

    private void findViewById() {
        virtualControllerManager = VirtualControllerManager.getInstance();
        
        language_list = (ListView) findViewById(R.id.language_list);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        
        // Pressing Cancel clears the current-language mark right away, and releasing it returns an
        // empty result. Returning false leaves the touch to the button's own handling.
        btnCancel.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(langAdapter != null){
						langAdapter.setCurLangName(null);
						langAdapter.notifyDataSetChanged();
					}
					break;
				case MotionEvent.ACTION_UP:
					setResult(null);
					break;
				}
				return false;
			}
        	
        	
        });
    }

    private void initDate() {

    	// Must run after findViewById, which gets the manager.
    	curLanguages = virtualControllerManager.getCurLanguages();

    	String curLanguageLang = getIntent().getStringExtra("extra_video_language");

    	langAdapter = new SelectLanguageAdapter(this);
    	langAdapter.setCurLangName(curLanguageLang);
        // A null language list leaves the adapter empty, so there are no rows to click.
        if (null != curLanguages) {
        	langAdapter.setData(curLanguages);
        } else {
            Logger.d("TAG", "initDate() , curLanguages is null");
        }
        language_list.setAdapter(langAdapter);
        
        language_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes curLanguages directly, since the list view has no header rows.
				VideoUrlBean.Language lang = curLanguages.get(position);
				setResult(lang);
			}
        });
    }
    
	private void setResult(final VideoUrlBean.Language lang){
		Intent intent = new Intent();
		// A null language still produces an intent with code 101, but with no extras, which leaves
		// the caller with no chosen language.
		if(lang != null){

		    intent.putExtra("EXTRA_VIDEO_LANGCODE", lang.langcode);
	    	intent.putExtra("extra_video_language", lang.lang);
	    	intent.putExtra("extra_video_id", lang.vid);
		}

    	setResult(101, intent);
    	finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_virtual_player_select_language);
        findViewById();
        initDate();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back sends the empty result before the default back handling runs.
            	setResult(null);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
