/*
 * Runs a three-page onboarding guide in a ViewPager, replaying each page's animations every time
 * that page is selected. onPageSelected records the page index in currentSelect, hides page two's
 * gesture and Wi-Fi images, and starts the page's entry animation. Page one and page three share
 * one listener, which checks currentSelect when an animation ends to decide the next step. Page
 * two chains frame animations through delayed Handler messages: gesture, then Wi-Fi, then a TV
 * zoom. The page-three button either opens MainActivity or starts device search; any result from
 * that search also leads to MainActivity.
 */
package com.youku.tv.assistant.ui.activitys.newbieGuide;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.MainActivity;
import com.youku.tv.assistant.ui.adapters.ViewListPagerAdapter;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuideActivity extends BaseActivity {

    /**
     * Intent extra key read in initDate; a value equal to FROM_SETTING hides the start button and
     * lets Back leave the guide.
     */
    public static final String FROM = "FROM";
    public static final String FROM_SETTING = "FROM_SETTING";

    /**
     * Null when the launching intent lacks the FROM extra, which counts as "not from settings" in
     * both checks.
     */
    private String mFrom;

    private ViewPager mViewPager = null;

    private List<View> views;

    private View guideOneView;
    private View guideTwoView;
    private View guideThreeView;

    private View guideOneLayout;
    private ImageView guideOneGlassesView;
    private Button btnStart;
    private View guideTwoTvLayout;
    private ImageView guideTwoGestureImageView;
    private ImageView guideTwoWifiImage;
    private ImageView guideTwoTvImage;
    private ImageView guideTwoTv2Image;

    private ImageView guideThreeTvView;

    private Animation animOutIn;
    private ImageView dayImage;

    private Animation translateUpIn;
    private Animation oneViewTranslate;
    private Animation translateLeftIn;

    private Animation guideTwoZoomAnimation;
    private Animation guideThreeTvtranslate;//新手引导-电视进入动作
    /**
     * Index of the selected page, 0 to 2; starts at 0 because page one is shown and animated
     * first.
     */
    private int currentSelect = 0;

    /**
     * Handler message ids; only MSG_GESTURE_END and MSG_WIFI_END are sent in this class.
     */
    private static final int MSG_INIT_END = 201;
    private static final int MSG_GESTURE_END = 202;
    private static final int MSG_WIFI_END = 203;
    private static final int MSG_TV_ZOOM_END = 204;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            FileLogger.debug(TAG, "onPageScrollStateChanged : " + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Page one and page three rely on currentSelect being updated here before their shared
        // animationListener fires.
        @Override
        public void onPageSelected(int position) {
            currentSelect = position;

            // Page two's gesture and Wi-Fi images are made visible only partway through its chain,
            // so hiding them makes a repeat visit start from a blank state.
            if (guideTwoGestureImageView != null) {
                guideTwoGestureImageView.setVisibility(View.GONE);
            }
            if (guideTwoWifiImage != null) {
                guideTwoWifiImage.setVisibility(View.GONE);
            }
            if(dayImage != null){
                dayImage.clearAnimation();
            }

            // Any index other than 0 or 1 is treated as page three, which matches the three-view
            // adapter.
            if (position == 0) {
                performGuideOneAnimation();
            } else if (position == 1) {
                performGuideTwoAnimation();
            } else {
                performGuideThreeAnimation();
            }
        }
    };

    /**
     * Created in an instance initializer, so the no-argument Handler binds to the looper of the
     * thread that constructs the activity.
     */
    private Handler mHandler = null;
    {
        // Drives page two's sequence: the end of the gesture starts the Wi-Fi animation, and the
        // end of the Wi-Fi animation hides it and starts the TV zoom.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GESTURE_END:
                        performGuideTwoWifiAnimation();
                        break;
                    case MSG_WIFI_END:
                        guideTwoWifiImage.setVisibility(View.GONE);
                        performGuideTwoTVAnimation();
                        break;
                    case MSG_TV_ZOOM_END:
                        guideTwoTvImage.setImageResource(R.drawable.newbie_guide_two_tv_3);
                        break;
                }
            }
        };
    }

    /**
     * Consuming KEYCODE_BACK with true keeps a first-run user in the guide; only a launch from
     * settings passes Back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FROM_SETTING.equals(mFrom)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newbie_guide;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        // Must be read before initViewPager, because initGuideThreeViews checks mFrom to decide
        // whether to show the start button.
        if (getIntent() != null) {
            mFrom = getIntent().getStringExtra(FROM);
        }
        initViewPager();
    }

    @Override
    protected void findViewById() {
        mViewPager = (ViewPager) findViewById(R.id.newguide_viewpager);
    }

    @Override
    public void initTitle(NavBarLayout navigationBar) {
        navigationBar.setVisibility(View.GONE);
        super.initTitle(navigationBar);
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentfilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * Any requestCode or resultCode leads to MainActivity, so returning from DeviceSearchActivity
     * by any means ends the guide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent(NewbieGuideActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * onPageSelected is not called for the initial page, so page one's animation is started
     * directly here.
     */
    private void initViewPager() {
        ViewListPagerAdapter adapter = new ViewListPagerAdapter();
        views = initNewbieGuideViews();
        adapter.setViews(views);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);

        performGuideOneAnimation();
    }

    /**
     * All three pages are inflated up front, but only page one's child views are looked up here;
     * pages two and three are looked up the first time they are selected.
     */
    private List<View> initNewbieGuideViews() {
        guideOneView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_newbie_guide_one, null);

        List<View> viewList = new ArrayList<View>();
        viewList.add(guideOneView);

        guideTwoView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_newbie_guide_two, null);
        viewList.add(guideTwoView);

        guideThreeView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_newbie_guide_three, null);
        viewList.add(guideThreeView);

        initGuideOneViews();

        return viewList;
    }

    /**
     * initGuideOneViews runs again so that oneViewTranslate and the glasses view exist and the
     * glasses are visible again on a repeat visit.
     */
    private void performGuideOneAnimation() {
        FileLogger.debug(TAG, "performGuideOneAnimation");
        initGuideOneViews();
        guideOneLayout.startAnimation(oneViewTranslate);
    }

    /**
     * Each lookup is guarded by a null check, so the repeated calls from initNewbieGuideViews and
     * performGuideOneAnimation reuse the same views and animation.
     */
    private void initGuideOneViews() {
        if (guideOneLayout == null) {
            guideOneLayout = guideOneView.findViewById(R.id.newbie_guide_one_layout);
        }

        if (guideOneGlassesView == null) {
            guideOneGlassesView = (ImageView) guideOneView.findViewById(R.id.newbie_guide_glasses_image);
            guideOneGlassesView.setImageResource(R.anim.newbie_guide_one_glasses);
        }
        guideOneGlassesView.setVisibility(View.VISIBLE);

        if (oneViewTranslate == null) {
            oneViewTranslate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_up_to_down);
            oneViewTranslate.setAnimationListener(animationListener);
        }
    }

    /**
     * The image resource is an animation-list, so getDrawable can be cast to AnimationDrawable and
     * started here.
     */
    private void performGuideOneGlassesAnimation() {
        guideOneGlassesView.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) guideOneGlassesView.getDrawable();
        animationDrawable.start();
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // The branch depends on currentSelect when the animation ends, not on which animation
        // ended, because oneViewTranslate and guideThreeTvtranslate both use this listener. Hiding
        // the glasses just before performGuideOneGlassesAnimation shows them again leaves a
        // visible glasses view with its frame animation restarted.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (currentSelect == 0) {
                guideOneGlassesView.setVisibility(View.GONE);
                performGuideOneGlassesAnimation();
            } else if (currentSelect == 1) {
            } else if (currentSelect == 2) {
                performGuideThreeTVAnimation();
                performGuideThreeBgAnimation();
            }
        }
    };

    /**
     * Attached to translateLeftIn, so the gesture frame animation starts only after the gesture
     * image has slid in from the left.
     */
    private Animation.AnimationListener twoGestureAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            performGuideTwoGustureAnimation();
        }
    };

    /**
     * On start the base TV image switches to tv_3. On end the zooming overlay is hidden, leaving
     * only the base image.
     */
    private Animation.AnimationListener twoTVZoomAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            guideTwoTvImage.setImageResource(R.drawable.newbie_guide_two_tv_3);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            guideTwoTv2Image.setVisibility(View.GONE);
        }
    };


    private void performGuideThreeAnimation() {
        initGuideThreeViews();
        guideThreeTvView.startAnimation(guideThreeTvtranslate);
    }

    /**
     * The button is set up only once, so its text and click behavior reflect the connection state
     * at the first visit to page three.
     */
    private void initGuideThreeViews() {
        if (btnStart == null) {
            btnStart = (Button) guideThreeView.findViewById(R.id.newbie_guide_button_start);
            if (FROM_SETTING.equals(mFrom)) {
                btnStart.setVisibility(View.GONE);
            }

            if (DeviceConnectionManager.getInstance().getConnectedDevice() != null){
                btnStart.setText(R.string.text_newbie_guide_play);
            } else {
                btnStart.setText(R.string.text_newbie_guide_connect);
            }

            // The text is captured once, and onClick compares against this copy rather than the
            // button's current text.
            final String buttonText = btnStart.getText().toString();
            btnStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "Play" text means a device was connected, so the guide finishes into
                    // MainActivity; otherwise device search is started with request code 0 and
                    // onActivityResult finishes the guide.
                    if (getString(R.string.text_newbie_guide_play).equals(buttonText)) {
                        Intent intent = new Intent(NewbieGuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(NewbieGuideActivity.this, DeviceSearchActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }

        if (guideThreeTvView == null) {
            guideThreeTvView = (ImageView) guideThreeView.findViewById(R.id.newbie_guide_tv_image);
        }
        // Resets page two's TV image to its first frame; guideTwoTvImage is set only in
        // initGuideTwoViews, so page two must have been shown before this runs.
        guideTwoTvImage.setImageResource(R.drawable.newbie_guide_two_tv_1);

        if(guideThreeTvtranslate == null){
            // Slides from one full view width to the left back to its own position, with no
            // vertical movement, over 1000 ms.
            guideThreeTvtranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            guideThreeTvtranslate.setDuration(1000);
            guideThreeTvtranslate.setAnimationListener(animationListener);
        }

        if(animOutIn == null){
            animOutIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.newbie_guide_out_in);
        }

        // Looked up through the activity's view hierarchy rather than within guideThreeView.
        if(dayImage == null){
            dayImage = (ImageView) findViewById(R.id.newbie_guide_thre_day);
        }
    }

    /**
     * Runs from animationListener after the TV has slid in; it swaps in an animation-list and
     * starts its frames.
     */
    private void performGuideThreeTVAnimation() {
        guideThreeTvView.setImageResource(R.anim.newbie_guide_three_tv);
        AnimationDrawable animationDrawable = (AnimationDrawable) guideThreeTvView.getDrawable();
        animationDrawable.start();
    }

    private void performGuideThreeBgAnimation() {
        dayImage.startAnimation(animOutIn);
    }

    /**
     * The same lazy, null-checked setup as page one; the TV image is still reset to its first
     * frame on every visit.
     */
    private void initGuideTwoViews() {
        if (guideTwoTvLayout == null) {
            guideTwoTvLayout = guideTwoView.findViewById(R.id.newbie_guide_two_layout);
        }

        if (guideTwoGestureImageView == null) {
            guideTwoGestureImageView = (ImageView) guideTwoView.findViewById(R.id.newbie_guide_two_gusture);
        }

        if (guideTwoTvImage == null) {
            guideTwoTvImage = (ImageView) guideTwoView.findViewById(R.id.newbie_guide_two_tv);
        }

        if (guideTwoTv2Image == null) {
            guideTwoTv2Image = (ImageView) guideTwoView.findViewById(R.id.newbie_guide_two_tv2);
        }
        guideTwoTvImage.setImageResource(R.drawable.newbie_guide_two_tv_1);

        if (guideTwoWifiImage == null) {
            guideTwoWifiImage = (ImageView) guideTwoView.findViewById(R.id.newbie_guide_two_wifi);
        }


        if (translateLeftIn == null) {
            translateLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateLeftIn.setDuration(1000);
            translateLeftIn.setAnimationListener(twoGestureAnimationListener);
        }

        if (translateUpIn == null) {
            // Moves from one full view height above down to its own position over 1000 ms; no
            // listener is set, so nothing is chained to its end.
            translateUpIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateUpIn.setDuration(1000);
        }

        if (guideTwoZoomAnimation == null) {
            guideTwoZoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            guideTwoZoomAnimation.setAnimationListener(twoTVZoomAnimationListener);
        }
    }

    /**
     * The layout slide and the gesture slide both start at once; only the gesture slide's end
     * continues the chain.
     */
    private void performGuideTwoAnimation() {
        initGuideTwoViews();

        guideTwoTvImage.setVisibility(View.VISIBLE);
        guideTwoTvLayout.startAnimation(translateUpIn);

        guideTwoGestureImageView.startAnimation(translateLeftIn);
    }

    /**
     * The length of the frame animation is estimated by getDuration and posted as a delayed
     * message, because AnimationDrawable gives no completion callback.
     */
    private void performGuideTwoGustureAnimation() {
        guideTwoGestureImageView.setVisibility(View.VISIBLE);
        guideTwoGestureImageView.setImageResource(R.anim.newbie_guide_two_gesture);
        AnimationDrawable animationDrawable = (AnimationDrawable) guideTwoGestureImageView.getDrawable();
        animationDrawable.start();

        long gestureDuration = getDuration(animationDrawable);

        mHandler.sendEmptyMessageDelayed(MSG_GESTURE_END, gestureDuration);
    }

    /**
     * The image is made visible only after its drawable is replaced, so a stale drawable is not
     * shown before the Wi-Fi frames start.
     */
    private void performGuideTwoWifiAnimation() {
        guideTwoWifiImage.setImageResource(R.anim.newbie_guide_two_wifi);
        AnimationDrawable animationDrawable = (AnimationDrawable)guideTwoWifiImage.getDrawable();

        guideTwoWifiImage.setVisibility(View.VISIBLE);
        animationDrawable.start();

        long wifiDuration = getDuration(animationDrawable);
        mHandler.sendEmptyMessageDelayed(MSG_WIFI_END, wifiDuration);
    }

    /**
     * The zoom_enter animation plays on the second TV image above the first;
     * twoTVZoomAnimationListener handles both its start and its end.
     */
    private void performGuideTwoTVAnimation() {
        guideTwoTv2Image.setVisibility(View.VISIBLE);
        guideTwoTv2Image.startAnimation(guideTwoZoomAnimation);
    }

    /**
     * Multiplies frame 0's duration by the frame count, so it is exact only when every frame has
     * the same duration; for example, 8 frames of 125 ms give 1000 ms. An animation-list with no
     * frames gives zero or fails on getDuration(0).
     */
    private long getDuration(AnimationDrawable drawable) {
        int number = drawable.getNumberOfFrames();
        long duration = drawable.getDuration(0) * number;
        FileLogger.debug(TAG, "getDuration duration : " + duration + ", number : " + number);
        return duration;
    }

}
