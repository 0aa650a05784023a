/*
 * Shows the signed-in user's profile: name, avatar, watch-time level progress and a logout button.
 * initView reads the shared UserInfo from AppContext2 and fills the views, and it runs again
 * whenever ACTION_USER_INFO_UPDATE arrives. Each resume asks RemoteApi to update the cookie while
 * a user is present. When the avatar bitmap loads, a blurred copy of it becomes the header image.
 */
package com.youku.tv.assistant.ui.activitys.login;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.UserInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.ui.viewsupport.CircleDrawableImageView;
import com.youku.tv.assistant.utils.BlurHelper;
import com.youku.tv.assistant.utils.DimenUtils;
import com.youku.tv.assistant.utils.ToastUtils;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private View layoutView;
    private CircleDrawableImageView portraitView;
    private TextView nameView;
    private Button logoutBtn;
    private ProgressBar persentBar;
    private TextView currentLevelView, nextLevelView, infoView;
    private ImageView backgroundView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void findViewById() {
        layoutView = findViewById(R.id.personal_center_header_layout);
        backgroundView = (ImageView) findViewById(R.id.personal_center_image_bg);
        portraitView = (CircleDrawableImageView) findViewById(R.id.personal_center_image);
        nameView = (TextView) findViewById(R.id.personal_center_name);
        logoutBtn = (Button) findViewById(R.id.logout_btn);
        persentBar = (ProgressBar) findViewById(R.id.personal_center_progress);
        currentLevelView = (TextView) findViewById(R.id.personal_center_current_level);
        nextLevelView = (TextView) findViewById(R.id.personal_center_next_level);
        infoView = (TextView) findViewById(R.id.personal_center_hint);
    }

    @Override
    protected void initDate(Bundle bundle) {
        logoutBtn.setOnClickListener(this);

        int width = DimenUtils.getScreenSize(this).getWidth();
        // Keeps the header at a 16:12 ratio across the full screen width. For a screen 1080 px
        // wide, 1080 * 12 / 16 = 810 px high.
        int height = width * 12 / 16;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutView.setLayoutParams(layoutParams);
        portraitView.setDefaultImageResId(R.drawable.portrait_deault);
        backgroundView.setBackgroundResource(R.drawable.top_area_background);
        // Placeholder images are set before initView, so they show until the avatar loads.
        initView();
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.personal_center);
        super.initTitle(navBarLayout);
    }

    public void initView() {
        // Assumes a logged-in user: userInfo and its rank_info are used without null checks.
        UserInfo userInfo = AppContext2.getInstance().userInfo;

        nameView.setText(userInfo.name);

        int rankUpper = userInfo.rank_info.next_rank_viewdura;
        int rankLower = userInfo.rank_info.now_rank_viewdura;
        // Gives the percent of the way from the current level's threshold to the next, using
        // integer division. Example: now 100, next 300 and consumed 200 give (200 - 100) * 100 /
        // 200 = 50. Equal thresholds would divide by zero, so progress falls back to 0.
        int progress = (rankUpper - rankLower) != 0 ? (userInfo.rank_info.consume_viewdura - rankLower)*100 / (rankUpper - rankLower): 0;
        persentBar.setProgress(progress);

        portraitView.setImageUrl(userInfo.avatar_large, Profile.getImageLoader());

        // day_viewdura and percent fill the two format arguments of personal_center_info, in that
        // order.
        infoView.setText(getResources().getString(R.string.personal_center_info, userInfo.rank_info.day_viewdura, userInfo.rank_info.percent));
        currentLevelView.setText(String.valueOf(userInfo.rank_info.rank));
        // The next level is shown as the current rank plus one, not read from rank_info.
        nextLevelView.setText(String.valueOf(userInfo.rank_info.rank + 1));

        // A null bitmap is skipped, so a failed load leaves only the top_area_background set
        // earlier.
        portraitView.setCircleDrawableChangedListener(new CircleDrawableImageView.OnCircleDrawableChangedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if(null != bitmap) {
                    backgroundView.setImageBitmap(BlurHelper.blurBitmap(bitmap, 16, false));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the logout button uses this listener, and the check is against that exact view.
        if(v.equals(logoutBtn)) {

            DialogHelper.showDefaultWarningDialog(this,
                    0,
                    getString(R.string.logout),
                    getString(R.string.logout_desc),
                    getString(R.string.common_ok),
                    getString(R.string.common_cancel),
                    0,
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(int which) {
                            // On confirm, the session is cleared through AppContext2, the user is
                            // told, and then the screen closes. Cancelling the dialog does
                            // nothing.
                            AppContext2.getInstance().logout();
                            ToastUtils.showShort(PersonalCenterActivity.this, "退出登录成功");
                            finish();
                        }

                        @Override
                        public void onCancel2(int which) {

                        }
                    }).show();

        }
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle extras) {
        // Redraws all fields from the current UserInfo when it changes.
        if(action.equals("ACTION_USER_INFO_UPDATE")) {
            initView();
        }
        super.onReceive(action, resultCode, extras);
    }

    @Override
    protected void onResume() {
        // The cookie refresh is skipped when nobody is logged in.
        if(AppContext2.getInstance().userInfo != null) {
            new RemoteApi().updateCookie();
        }

        super.onResume();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
        // This is the only action onReceive acts on; every action still passes to the base class.
        filter.addAction("ACTION_USER_INFO_UPDATE");
    }



}
