/*
 * Holds one show's listing data as public fields with matching accessors and turns it into other
 * forms. convertToString joins the area and genre arrays into slash-separated text in strArea and
 * strGenre. toShowInfo copies most fields into a new ShowInfo and turns the completed flag into 1
 * or 0. Identity rests on showid alone, since equals and hashCode ignore every other field, and
 * ReputationInfo inherits both. After area or genre changes, call convertToString again, because
 * nothing else refreshes the joined strings.
 */
package com.youku.tv.assistant.models;

import com.baseproject.db.annotation.Transient;

public class ProgramInfo implements BaseModel {
	private static final long serialVersionUID = 1L;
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
	public int    episode_last;
	public String episode_lastappend;
	/**
	 * Kept as a boolean here, while ShowInfo stores the same flag as an int; the conversions map
	 * true to 1, and only 1 back to true.
	 */
	public boolean completed;
	public int paid;
	public int pk_odshow;
	@Transient
	public String[] area;
	@Transient
	public String[] genre;
	public String showtotal_vv;
	
	/**
	 * Joined forms of area and genre; they stay stale after the arrays change until
	 * convertToString runs again.
	 */
	public String strArea;
	public String strGenre;
	
	
	/**
	 * Joins each non-empty array with "/" between elements and no trailing slash, so genre
	 * {"Drama","Crime"} gives "Drama/Crime" and a one-element array gives that element alone. A
	 * null or zero-length array leaves its string field at its previous value rather than clearing
	 * it. A null element is appended by StringBuilder as the text null.
	 */
	public void convertToString(){
		int i = 0;
		if(null != this.genre && this.genre.length > 0){
			StringBuilder sb = new StringBuilder();
			for( i = 0; i < this.genre.length; i ++ ){
				sb.append(this.genre[i]);
				// Skips the separator after the last element: for length 3 it is appended when i
				// is 0 and 1 only.
				if( i < this.genre.length - 1 )
					sb.append("/");
			}
			this.strGenre = sb.toString();
		}
		
		if(null != this.area && this.area.length > 0){
			StringBuilder sb = new StringBuilder();
			for(i = 0; i < this.area.length; i ++){
				sb.append(this.area[i]);
				if( i < this.area.length - 1 )
					sb.append("/");
			}
			this.strArea = sb.toString();
		}
	}
	
	
	
	
	/**
	 * 将ProgramInfo转换成 ShowInfo
	 */
	public ShowInfo toShowInfo(){
		// Copies field by field. area and genre are assigned by reference, so the ShowInfo shares
		// the same arrays and a change to one shows in the other. episode_last,
		// episode_lastappend, strArea and strGenre are not carried over, and fields that only
		// ShowInfo has stay at their defaults.
		ShowInfo showInfo = new ShowInfo();
		showInfo.showid = this.showid;
		showInfo.lastepisode_videoid = this.lastepisode_videoid;
		showInfo.firstepisode_videoid = this.firstepisode_videoid;
		
		showInfo.show_thumburl = this.show_thumburl;
		showInfo.show_vthumburl = this.show_vthumburl;
		showInfo.show_mid_vthumburl = this.show_mid_vthumburl;
		
		showInfo.showname = this.showname;
		showInfo.showsubtitle = this.showsubtitle;
		showInfo.releasedate = this.releasedate;
		showInfo.reputation = this.reputation;
		showInfo.showcategory = this.showcategory;
		showInfo.text_state = this.text_state;
		// true becomes 1 and false becomes 0, which ShowInfo.toPlayInfo turns back by testing for
		// 1.
		showInfo.completed = this.completed ? 1 : 0;
		showInfo.paid = this.paid;
		showInfo.pk_odshow = this.pk_odshow;
		showInfo.area = this.area;
		showInfo.genre = this.genre;
		showInfo.showtotal_vv = this.showtotal_vv;
		
		return showInfo;
	}
	
	
	
	
	/**
	 * Equal when showid matches, and two null showids count as equal. The getClass test, rather
	 * than instanceof, keeps a ReputationInfo from equaling a plain ProgramInfo with the same
	 * showid.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()){
			return false;
		}
		ProgramInfo other = (ProgramInfo) obj;
		if (showid == null) {
			if (other.showid != null)
				return false;
		} else if (!showid.equals(other.showid))
			return false;
		return true;
	}
	
	
	
	/**
	 * Hashes showid alone to stay consistent with equals: a null showid gives 31, otherwise the
	 * result is 31 plus showid.hashCode(), wrapping on int overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((showid == null) ? 0 : showid.hashCode());
		return result;
	}
	
	
	
	
	/**
	 * Accessors read and write the public fields directly; setArea and setGenre do not update
	 * strArea or strGenre.
	 */
	public String[] getArea() {
		return area;
	}
	public int getEpisode_last() {
		return episode_last;
	}
	public String getEpisode_lastappend() {
		return episode_lastappend;
	}
	public String getFirstepisode_videoid() {
		return firstepisode_videoid;
	}
	public String[] getGenre() {
		return genre;
	}
	public String getLastepisode_videoid() {
		return lastepisode_videoid;
	}
	public int getPaid() {
		return paid;
	}
	public int getPk_odshow() {
		return pk_odshow;
	}
	public String getReleasedate() {
		return releasedate;
	}
	public String getReputation() {
		return reputation;
	}
	public String getShow_mid_vthumburl() {
		return show_mid_vthumburl;
	}
	public String getShow_thumburl() {
		return show_thumburl;
	}
	public String getShow_vthumburl() {
		return show_vthumburl;
	}
	public String getShowcategory() {
		return showcategory;
	}
	public String getShowid() {
		return showid;
	}
	public String getShowname() {
		return showname;
	}
	public String getShowsubtitle() {
		return showsubtitle;
	}
	public String getShowtotal_vv() {
		return showtotal_vv;
	}
	public String getText_state() {
		return text_state;
	}
	public boolean isCompleted() {
		return completed;
	}
	public void setArea(String[] area) {
		this.area = area;
	}
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	public void setEpisode_last(int episode_last) {
		this.episode_last = episode_last;
	}
	public void setEpisode_lastappend(String episode_lastappend) {
		this.episode_lastappend = episode_lastappend;
	}
	public void setFirstepisode_videoid(String firstepisode_videoid) {
		this.firstepisode_videoid = firstepisode_videoid;
	}
	public void setGenre(String[] genre) {
		this.genre = genre;
	}
	public void setLastepisode_videoid(String lastepisode_videoid) {
		this.lastepisode_videoid = lastepisode_videoid;
	}
	public void setPaid(int paid) {
		this.paid = paid;
	}
	public void setPk_odshow(int pk_odshow) {
		this.pk_odshow = pk_odshow;
	}
	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}
	public void setReputation(String reputation) {
		this.reputation = reputation;
	}
	public void setShow_mid_vthumburl(String show_mid_vthumburl) {
		this.show_mid_vthumburl = show_mid_vthumburl;
	}
	public void setShow_thumburl(String show_thumburl) {
		this.show_thumburl = show_thumburl;
	}
	public void setShow_vthumburl(String show_vthumburl) {
		this.show_vthumburl = show_vthumburl;
	}
	public void setShowcategory(String showcategory) {
		this.showcategory = showcategory;
	}
	public void setShowid(String showid) {
		this.showid = showid;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public void setShowsubtitle(String showsubtitle) {
		this.showsubtitle = showsubtitle;
	}
	public void setShowtotal_vv(String showtotal_vv) {
		this.showtotal_vv = showtotal_vv;
	}
	public void setText_state(String text_state) {
		this.text_state = text_state;
	}

	public String getStrArea() {
		return strArea;
	}

	public String getStrGenre() {
		return strGenre;
	}

	public void setStrArea(String strArea) {
		this.strArea = strArea;
	}

	public void setStrGenre(String strGenre) {
		this.strGenre = strGenre;
	}
}
