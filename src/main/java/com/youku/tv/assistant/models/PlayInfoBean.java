/*
 * Play-history entry that extends ProgramInfo and is stored in the playinfo table. A unique index
 * on showid allows one row per show. Transient fields stay out of the table, and the id is skipped
 * in both fastjson directions. compareTo orders entries newest first by updateTime, which defaults
 * to the creation time in milliseconds.
 */
package com.youku.tv.assistant.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.baseproject.db.annotation.Table;
import com.baseproject.db.annotation.Transient;

import java.util.Arrays;

/**
 * The index statement runs right after the table is created, so the database rejects a second row
 * with the same showid.
 */
@Table(name = "playinfo", execAfterTableCreated = "CREATE UNIQUE INDEX play_list_index ON playinfo"
		+ "(showid)")
public class PlayInfoBean extends ProgramInfo implements Comparable<Object> {

	/**
	 * Excluded from JSON in both directions, so a parsed bean keeps id 0 until setId is called.
	 */
	@JSONField(serialize = false, deserialize = false)
	private int id;

	/**
	 * Marked transient, so it lives only on the object and is not stored as a column.
	 */
	@Transient
	private String watchedIndex;

	/**
	 * 是否播放背景动画
	 */
	@Transient
	private boolean playBgAnimation = true;

	/**
	 * Plugin flag, stored as a column along with pluginType, pluginUrl and hasUpdate.
	 */
	private boolean isPlugin;
	/**
	 * 本次更新入库时间
	 */
	private long updateTime = System.currentTimeMillis();

	private String pluginType;

	private String pluginUrl;

	private boolean hasUpdate;

	@Override
	public int compareTo(Object another) {
		PlayInfoBean tempPlayInfoBean = (PlayInfoBean) another;
		// The subtraction reverses the natural order, so the larger updateTime sorts first. For
		// example, this = 100 and another = 250 gives sub = 150, which returns 1. Passing a
		// non-PlayInfoBean throws ClassCastException.
		long sub = tempPlayInfoBean.getUpdateTime() - updateTime;
		if (sub > 0) {
			return 1;
		} else if (sub == 0) {
			return 0;
		} else {
			return -1;
		}
	}

	public int getId() {
		return id;
	}

	public String getPluginType() {
		return pluginType;
	}

	public String getPluginUrl() {
		return pluginUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getWatchedIndex() {
		return watchedIndex;
	}

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public boolean isPlayBgAnimation() {
		return playBgAnimation;
	}

	public boolean isPlugin() {
		return isPlugin;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlayBgAnimation(boolean playBgAnimation) {
		this.playBgAnimation = playBgAnimation;
	}

	public void setPlugin(boolean isPlugin) {
		this.isPlugin = isPlugin;
	}

	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}

	public void setPluginUrl(String pluginUrl) {
		this.pluginUrl = pluginUrl;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setWatchedIndex(String watchedIndex) {
		this.watchedIndex = watchedIndex;
	}

	@Override
	public String toString() {
		// Includes the inherited ProgramInfo fields and prints the area and genre arrays by their
		// contents.
		return "PlayInfoBean [id=" + id + ", watchedIndex=" + watchedIndex
				+ ", playBgAnimation=" + playBgAnimation + ", isPlugin="
				+ isPlugin + ", updateTime=" + updateTime + ", pluginType="
				+ pluginType + ", pluginUrl=" + pluginUrl + ", hasUpdate="
				+ hasUpdate + ", pk_odshow=" + pk_odshow + ", showid=" + showid
				+ ", episode_lastappend=" + episode_lastappend + ", area="
				+ Arrays.toString(area) + ", strArea=" + strArea
				+ ", show_vthumburl=" + show_vthumburl + ", show_mid_vthumburl="
				+ show_mid_vthumburl + ", completed=" + completed
				+ ", showsubtitle=" + showsubtitle + ", paid=" + paid
				+ ", releasedate=" + releasedate + ", genre="
				+ Arrays.toString(genre) + ", strGenre=" + strGenre
				+ ", firstepisode_videoid=" + firstepisode_videoid
				+ ", reputation=" + reputation + ", show_thumburl="
				+ show_thumburl + ", text_state=" + text_state
				+ ", episode_last=" + episode_last + ", showtotal_vv="
				+ showtotal_vv + ", lastepisode_videoid=" + lastepisode_videoid
				+ ", showcategory=" + showcategory + ", showname=" + showname
				+ "]";
	}

}
