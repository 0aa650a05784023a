/*
 * Serializable show record carrying more detail than ProgramInfo, including long counters, credit
 * lists and an isInPlayList flag. toPlayInfo builds a PlayInfoBean from the fields the two share,
 * using its setters, and then calls the bean's convertToString.
 */
package com.youku.tv.assistant.models;

import java.io.Serializable;

public class ShowInfo implements Serializable {
	
	private static final long serialVersionUID = -4568625754446176736L;
	public String showid;
	public String lastepisode_videoid;
	public String firstepisode_videoid;
	public String show_vthumburl;
	public String show_mid_vthumburl;
	public String show_thumburl;
	public String showname;
	public String showsubtitle;
	public String releasedate;
	public String reputation;
	public String showcategory;
	public String text_state;
	public String update_notice;
	public String showdesc;
	public int    episode_last;
	public int    episode_total;
	public String episode_lastappend;
	public int completed;
	public int paid;
	public int pk_odshow;
	public String[] area;
	public String[] genre;
	public String showtotal_vv;
	public long showtotal_up;
	public long showtotal_down;
	public long showtotal_fav;
	public long showtotal_search;
	public long showtotal_comment;
	
	public String[] director;
	public String[] host;
	public String[] station;
	public String[] production;
	public String[] original;
	public String[] teacher;
	public String[] voice;
	public String[] performer;
	public String[] distributor;
	
	public boolean isInPlayList;
	
	
	/**
	 * Copies only the shared fields. update_notice, showdesc, episode_total, episode_lastappend,
	 * the long counters, the credit arrays and isInPlayList are left behind, and area and genre
	 * are passed as the same array references.
	 */
	public PlayInfoBean toPlayInfo(){
		PlayInfoBean playInfoBean = new PlayInfoBean();
		playInfoBean.setShowid(showid);
		playInfoBean.setLastepisode_videoid(lastepisode_videoid);
		playInfoBean.setFirstepisode_videoid(firstepisode_videoid);
		playInfoBean.setShow_thumburl(show_thumburl);
		playInfoBean.setShow_vthumburl(show_vthumburl);
		playInfoBean.setShow_mid_vthumburl(show_mid_vthumburl);
		playInfoBean.setShowname(showname);
		playInfoBean.setShowsubtitle(showsubtitle);
		playInfoBean.setReleasedate(releasedate);
		playInfoBean.setReputation(reputation);
		playInfoBean.setShowcategory(showcategory);
		playInfoBean.setText_state(text_state);
		// Only 1 maps to true; 0, 2 or any other value gives false.
		playInfoBean.setCompleted( completed == 1 ? true : false );
		playInfoBean.setPaid(paid);
		playInfoBean.setPk_odshow(pk_odshow);
		playInfoBean.setArea(area);
		playInfoBean.setGenre(genre);
		playInfoBean.setShowtotal_vv(showtotal_vv);
		playInfoBean.setEpisode_last(episode_last);
		// Runs last so that it sees the area and genre just set.
		playInfoBean.convertToString();
		
		return playInfoBean;
	}
	
}
