/*
 * Tracks list views bound to shows and keeps their playing marker in step with the remote player's
 * state. applyPlayingState and bindShowInfo record each view under its show id in viewTargets and
 * draw its current state at once from VirtualControllerManager's play info. onReceive handles
 * ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER: it stores the flag and the prepared show or video id,
 * then schedules RefreshTask 300 ms later, replacing any pending run so a burst of broadcasts
 * gives one redraw. RefreshTask walks a snapshot of viewTargets, repaints each live view by its
 * type, and drops entries whose view has been collected. whiteTheme selects the drawable set.
 */
package com.youku.tv.assistant.manager;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView.State;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

/**
 * 播放标记管理
 */
@SuppressLint("NewApi")
public class PlayingAnimationManager extends AbstractBroadcastManager {

    /**
     * Keys are ViewRef wrappers compared by view description, so binding the same view again
     * replaces its id instead of adding an entry. Values are the show or video id each view stands
     * for, with null stored as the empty string.
     */
    private HashMap<ViewRef,String> viewTargets = new HashMap<ViewRef,String>();
    /**
     * A single task is reused. Every accepted broadcast overwrites its fields, so only the latest
     * flag and ids are used when it runs.
     */
    private RefreshTask refreshTask = new RefreshTask();
    /**
     * Created with the constructing thread's looper, so RefreshTask runs on that thread.
     */
    private Handler handler = new Handler();  
    private VirtualControllerManager controller;
    /**
     * Show and video id from the last ui_video_id_prepared broadcast. A view matching them is
     * drawn in the wait state until another accepted flag for the same show clears them.
     */
    private String playingShowId;
    private String playingVid;
    /**
     * Last accepted flag. It is passed to ProjectiveView.setShowInfo unless the show is the
     * prepared one.
     */
    private String flag;
    private boolean whiteTheme;
    
    private static PlayingAnimationManager sInstance;
    /**
     * Double-checked creation of the single instance. The lock is only taken while sInstance is
     * still null.
     */
    public static PlayingAnimationManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayingAnimationManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayingAnimationManager();
                }
            }
        }
        return sInstance;
    }
    
    private PlayingAnimationManager() {
        controller = VirtualControllerManager.getInstance();
    }
    
    /**
     * Stops any running frame animation first, so a replaced background does not keep animating.
     * An empty showId hides both the marker and its companion view. When playing, the marker is
     * shown with a drawable chosen by state and theme, and the companion is hidden. When not
     * playing, the marker is hidden, the companion is shown and the background is reset.
     */
    private void updateImageState(boolean playing, State state, String showId, ImageView imageView) {
        if (imageView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) imageView.getBackground();
            if (ad != null) ad.stop();
        }
        // The companion view is stored as the ImageView's tag. The tag must be a View or null,
        // because anything else makes this cast throw ClassCastException.
        View extraView = (View) imageView.getTag();
        if (TextUtils.isEmpty(showId)) {
            if (imageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.GONE);
            }
            if (extraView != null && extraView.getVisibility() == View.VISIBLE) {
                extraView.setVisibility(View.GONE);
            }
        } else if (playing) {
            if (imageView.getVisibility() != View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (extraView != null && extraView.getVisibility() == View.VISIBLE) {
                extraView.setVisibility(View.GONE);
            }
            // State.def keeps this default, so a playing marker in the def state shows the red
            // wait drawable in either theme.
            int resId = R.drawable.list_in_connection_red_wait;
            if (State.wait == state) {
                resId = whiteTheme ? R.anim.in_connection_white_animation : R.drawable.list_in_connection_red_wait;
            } else if (State.playing == state) {
                resId = whiteTheme ? R.anim.playing_normal_animation : R.anim.playing_red_animation;
            } else if (State.pause == state) {
                resId = whiteTheme ? R.drawable.list_playing_10 : R.drawable.list_playing_red_10;
            }
            imageView.setBackgroundResource(resId);
            // Only the playing state starts the animation. The cast assumes the resource set above
            // yields an AnimationDrawable.
            if (State.playing == state) {
                ((AnimationDrawable)imageView.getBackground()).start();
            }
        } else {
            if (imageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.GONE);
            }
            if (extraView != null && extraView.getVisibility() != View.VISIBLE) {
                extraView.setVisibility(View.VISIBLE);
            }
            imageView.setBackgroundResource(R.drawable.list_playing_red_10);
        }
    }

    /**
     * Registers the view for later refreshes and draws its state immediately. An ImageView is
     * compared with both the controller's show id and its video id. On a match that also equals
     * the prepared id it shows wait; on other matches it shows playing or pause, as the controller
     * reports. No match leaves def, which hides the marker. A ViewGroup only gets a selected or
     * normal background, and a view typed pv is only registered here.
     */
    public void applyPlayingState(View view, String showId) {
        // Turning null into the empty string keeps the equals calls below working and makes
        // updateImageState hide the marker.
        if (showId == null) showId = "";
        ViewRef viewRef = new ViewRef(view);
        viewTargets.put(viewRef, showId);
        String defShowId = controller.getPlayInfo().showId;
        String defVid = controller.getPlayInfo().videoId;
        if (viewRef.type == ViewType.image) {
            ImageView imageView = (ImageView) viewRef.viewRef.get();
            boolean playing = false;
            State state = State.def;
            // For example, with the controller on show A and A also prepared, a view for A shows
            // wait, while a view for show B stays in def.
            if (showId.equals(defShowId) || showId.equals(defVid)) {
                if(showId.equals(playingShowId) || showId.equals(playingVid)) {
                    playing = true;
                    state = State.wait;
                } else if (controller.isPlaying()) {
                    playing = true;
                    state = State.playing;
                } else if (controller.isPause()) {
                    playing = true;
                    state = State.pause;
                }
            }
            updateImageState(playing, state, showId, imageView);
        } else if (viewRef.type == ViewType.layout) {
            View v = viewRef.viewRef.get();
            v.setBackgroundResource(layoutBackground(showId.equals(defShowId) || showId.equals(defVid)));
        }
    }

    /**
     * Picks a selected or normal background for the current theme. The dark theme's selected value
     * is a color resource; the other three are drawables.
     */
    private int layoutBackground(boolean selected) {
        if (whiteTheme) {
            return selected ? R.drawable.bg_item_playing : R.drawable.background_episode_item_selector;
        }
        return selected ? R.color.background_playlist_item_selected : R.drawable.background_playlist_item;
    }
    
    /**
     * A show whose id equals the prepared show id gets the ui_video_id_prepared flag whatever the
     * stored flag is. The view is then registered and drawn. show.showid is dereferenced here, so
     * it must not be null.
     */
    public void bindShowInfo(ProjectiveView projectiveView, ShowInfo show) {
        if (projectiveView == null || show == null) return;
        String tempFlag = flag ;
        if (show.showid.equals(playingShowId)) {
            tempFlag = "ui_video_id_prepared";
        }
        projectiveView.setShowInfo(show, tempFlag);
        applyPlayingState(projectiveView, show.showid);
    }
    
    public void setWhiteTheme(boolean whiteTheme) {
        this.whiteTheme = whiteTheme;
    }
    
    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
        // The only action this manager handles in onReceive.
        filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }
    
    @Override
    public void onReceive(String what, int statusCode, Bundle bundle) {
        if ("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER".equals(what)) {
            String flag = bundle.getString("flag");
            String showId = bundle.getString("show_id");
            String vid = bundle.getString("vid");
            // Only these four flags are acted on. Any other flag leaves all state unchanged.
            if ("ui_dlna_start_play".equals(flag) 
                    || "ui_dlna_stop_play".equals(flag)
                    || "ui_video_id_prepared".equals(flag)
                    || "ui_play_or_pause".equals(flag)) {
                this.flag = flag;
                Log.i("s_tag", "[PlayingAnimationManager]onReceive-> mFlag="+this.flag + "  /  showId="+showId);
                // A prepared flag records the ids. Any other accepted flag for the same show
                // clears them, which ends the wait state.
                if ("ui_video_id_prepared".equals(flag)) {
                    playingShowId = showId;
                    playingVid = vid;
                } else {
                    if (!TextUtils.isEmpty(playingShowId) && playingShowId.equals(showId)) {
                        playingShowId = null;
                        playingVid = null;
                    }
                    if ("ui_dlna_stop_play".equals(flag)) {
                        // A stop carrying update=true returns after the flag is stored and the ids
                        // are cleared, but before scheduling, so no views are repainted for it.
                        boolean update = bundle.getBoolean("update");
                        if (update) {
                            return ;
                        }
                    } else if ("ui_play_or_pause".equals(flag)) {
                        // Play or pause broadcasts take their ids from the controller and ignore
                        // those in the bundle.
                        showId = controller.getPlayInfo().showId;
                        vid = controller.getPlayInfo().videoId;
                    }
                }
                refreshTask.setFlag(flag);
                refreshTask.setShowId(showId);
                refreshTask.setVid(vid);
                // Removing the pending task first means several broadcasts within 300 ms give one
                // refresh, which uses the latest values.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 300);
            }
        }
    }
    
    @Override
    protected void release() {
        super.release();
    }

    /**
     * The type picks the repaint branch in RefreshTask. A view matching none of the ViewRef checks
     * gets a null type and is skipped there.
     */
    private static enum ViewType {
        pv, image, layout;
    }

    /**
     * Weak handle to a bound view, so registering a view does not keep it alive. Its identity is
     * the owning manager plus the view's class, identity hash and id, captured at construction.
     */
    private class ViewRef {

        ViewType type;
        WeakReference<View> viewRef;
        String description;

        ViewRef(View v) {
            viewRef = new WeakReference<View>(v);
            // The description is computed once, so equality still holds after the view is
            // collected and the weak reference has gone empty.
            description = describeView(v);
            if (v instanceof ImageView) {
                type = ViewType.image;
            } else if (v instanceof ProjectiveView) {
                type = ViewType.pv;
            } else if (v instanceof ViewGroup) {
                type = ViewType.layout;
            }
        }

        private PlayingAnimationManager getOuter() {
            return PlayingAnimationManager.this;
        }

        /**
         * For example, an ImageView with id 0x7f0a0012 gives android.widget.ImageView{<identity
         * hash>  #7f0a0012}, with two spaces before the hash sign.
         */
        private String describeView(View v) {
            StringBuilder out = new StringBuilder(128);
            out.append(v.getClass().getName());
            out.append('{').append(Integer.toHexString(System.identityHashCode(v)));
            out.append(' ');
            int id = v.getId();
            if (id != View.NO_ID) {
                out.append(" #");
                out.append(Integer.toHexString(id));
            }
            out.append("}");
            return out.toString();
        }

        /**
         * After this call viewRef is null, so the entry must be removed at once, as RefreshTask
         * does.
         */
        void releaseView() {
            viewRef.clear();
            viewRef = null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            ViewRef other = (ViewRef) o;
            if (!getOuter().equals(other.getOuter())) {
                return false;
            }

            if (description == null) {
                if (other.description != null) {
                    return false;
                }
            } else if (!description.equals(other.description)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int prime = 31;
            int result = 1;
            result = prime * result + getOuter().hashCode();
            result = prime * result + ((description == null) ? 0 : description.hashCode());
            return result;
        }

    }

    /**
     * Repaints every registered view for the latest accepted broadcast, using the flag and ids
     * copied in by onReceive.
     */
    class RefreshTask implements Runnable {

        String flag;
        String showId;
        String vid;
        
        void setFlag(String flag) {
            this.flag = flag;
        }

        void setShowId(String showId) {
            this.showId = showId;
        }
        
        void setVid(String vid) {
            this.vid = vid;
        }
        
        @Override
        public void run() {
            // Iterates over a copy, so removing dead entries from viewTargets inside the loop does
            // not disturb the iteration.
            HashMap<PlayingAnimationManager.ViewRef, String> map = new HashMap<PlayingAnimationManager.ViewRef, String>();
            map.putAll(viewTargets);
            Set<java.util.Map.Entry<PlayingAnimationManager.ViewRef, String>> entrySet = map.entrySet();
            for (java.util.Map.Entry<PlayingAnimationManager.ViewRef, String> item : entrySet) {
                PlayingAnimationManager.ViewRef viewRef = item.getKey();
                // A cleared reference means the view has been collected, and its entry is dropped
                // in the else branch.
                View view = viewRef.viewRef.get();
                if (view != null) {
                    if (viewRef.type == null) continue;
                    switch (viewRef.type) {
                        case pv:
                            ProjectiveView projectiveView = (ProjectiveView) view;
                            State state = State.def;
                            // Projective views compare only the show id. A matching view gets wait
                            // on prepare and playing on start; on play or pause it gets playing or
                            // pause from the controller. Non-matching views are reset to def for
                            // these three flags. On stop, only the matching view is touched.
                            if ("ui_video_id_prepared".equals(flag)) {
                                state = item.getValue().equals(showId)
                                        ? State.wait
                                        : state;
                                projectiveView.setState(state);
                            } else if ("ui_dlna_start_play".equals(flag)) {
                                state = item.getValue().equals(showId)
                                        ? State.playing
                                        : state;
                                projectiveView.setState(state);
                            } else if ("ui_play_or_pause".equals(flag)) {
                                if (item.getValue().equals(showId)) {
                                    if (controller.isPlaying()) {
                                        state = State.playing;
                                    } else if (controller.isPause()) {
                                        state = State.pause;
                                    }
                                }
                                projectiveView.setState(state);
                            } else if ("ui_dlna_stop_play".equals(flag)) {
                                if (item.getValue().equals(showId)) {
                                    state = State.def;
                                    projectiveView.setState(state);
                                }
                            }
                            break;
                        case image:
                            ImageView imageView = (ImageView) view;
                            boolean playing = false;
                            // Image views match on either the show id or the video id.
                            // Non-matching views still pass through updateImageState with playing
                            // false, which hides the marker and shows the companion view.
                            if ("ui_video_id_prepared".equals(flag)) {
                                playing = item.getValue().equals(showId) || item.getValue().equals(vid);
                                updateImageState(playing, State.wait, item.getValue(), imageView);
                            } else if ("ui_dlna_start_play".equals(flag)) {
                                playing = item.getValue().equals(showId) || item.getValue().equals(vid);
                                updateImageState(playing, State.playing, item.getValue(), imageView);
                            } else if ("ui_play_or_pause".equals(flag)) {
                                playing = item.getValue().equals(showId) || item.getValue().equals(vid);
                                // If the controller is neither playing nor paused, no image view
                                // is redrawn for this flag.
                                if (controller.isPlaying()) {
                                    updateImageState(playing, State.playing, item.getValue(), imageView);
                                } else if (controller.isPause()) {
                                    updateImageState(playing, State.pause, item.getValue(), imageView);
                                }
                            } else if ("ui_dlna_stop_play".equals(flag)) {
                                if (item.getValue().equals(showId)) {
                                    playing = false;
                                    updateImageState(playing, State.def, item.getValue(), imageView);
                                }
                            }
                            break;
                        case layout:
                            // Layouts react to only two flags. Prepare selects the matching view
                            // and deselects the others, and stop deselects the matching view.
                            // Start and play or pause leave backgrounds unchanged. This case has
                            // no break and falls into default, which only breaks.
                            if ("ui_video_id_prepared".equals(flag)) {
                                view.setBackgroundResource(layoutBackground(item.getValue().equals(showId)
                                        || item.getValue().equals(vid)));
                            } else if ("ui_dlna_stop_play".equals(flag)) {
                                if (item.getValue().equals(showId)) {
                                    view.setBackgroundResource(layoutBackground(false));
                                }
                            }
                        default:
                            break;
                    }
                } else {
                    // Clears the weak reference and removes the entry. The remove still finds it,
                    // because equality rests on the stored description, not on the view.
                    viewRef.releaseView();
                    viewTargets.remove(viewRef);
                }
            }
        }
    }
}
