/*
 * Play record stored in the play_recorded table and linked through history_id to a
 * PlayRecordedItemHistory row. The genre and area arrays are transient. convertToByte must run
 * before saving to pack them into byte fields, and convertToString must run after loading to
 * unpack them. Equality and hashing use only showid.
 */
package com.youku.tv.assistant.models;

import android.text.TextUtils;

import com.baseproject.db.annotation.Foreign;
import com.baseproject.db.annotation.Table;
import com.baseproject.db.annotation.Transient;

@Table(name = "play_recorded")
public class PlayRecordItem implements BaseModel {
	@Transient
	public String[] genre;
	@Transient
	public String[] area;
	private static final long serialVersionUID = 350708882055134307L;
	public int id;
	public String showid;
	public String lastepisode_videoid;
	public String firstepisode_videoid;
	public int paid;
	public String show_thumburl;
	public String show_vthumburl;
	public byte[] gender;
	public byte[] areaByteArray;
	public String update_notice;
	public String showname;
	public String showsubtitle;
	public String releasedate;
	public String reputation;
	public String showcategory;
	public String pk_odshow;
	public String text_state;
	public int completed;
	public String showtotal_vv;
	public int episode_last;
	public String episode_lastappend;
	public @Foreign(column = "history_id", foreign = "id") PlayRecordedItemHistory history;


	public void convertToByte() {
		StringBuilder builder = new StringBuilder();
		if (genre != null) {
			for (int i = 0; i < genre.length; i++) {
				// Each item is followed by '#', so {a, b} becomes "a#b#".
				builder.append(genre[i]).append("#");
			}
			// Encoded with the platform default charset, which convertToString also uses to
			// decode.
			gender = builder.toString().getBytes();
		}

		// A fresh builder keeps genre text out of the area bytes; a null array leaves its byte
		// field unchanged.
		builder = new StringBuilder();
		if (area != null) {
			for (int i = 0; i < area.length; i++) {
				builder.append(area[i]).append("#");
			}
			areaByteArray = builder.toString().getBytes();
		}
	}

	public void convertToString() {
		if (gender != null) {
			// split drops trailing empty strings, so "a#b#" gives back {a, b}, while an empty byte
			// array gives {""}.
			genre = new String(gender).split("#");
		}
		if (areaByteArray != null) {
			area = new String(areaByteArray).split("#");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		PlayRecordItem other = (PlayRecordItem) o;
		// Only showid decides equality, matching hashCode; two null showids count as equal.
		if (showid == null) {
			if (other.showid != null)
				return false;
		} else if (!showid.equals(other.showid))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((showid == null) ? 0 : showid.hashCode());
		return result;
	}

	public ShowInfo toShowInfo() {
		ShowInfo info = new ShowInfo();
		info.showid = showid;
		info.lastepisode_videoid = lastepisode_videoid;
		info.firstepisode_videoid = firstepisode_videoid;
		info.show_thumburl = show_thumburl;
		info.show_vthumburl = show_vthumburl;
		// The mid-size vertical thumbnail is also taken from show_vthumburl.
		info.show_mid_vthumburl = show_vthumburl;
		info.showname = showname;
		info.showsubtitle = showsubtitle;
		info.releasedate = releasedate;
		info.reputation = reputation;
		info.showcategory = showcategory;
		info.text_state = text_state;
		info.completed = completed;
		info.paid = paid;
		if (!TextUtils.isEmpty(pk_odshow)) {
			// pk_odshow is a string here but an int on ShowInfo. A non-numeric value throws
			// NumberFormatException, and an empty or null one leaves the ShowInfo default.
			info.pk_odshow = Integer.parseInt(pk_odshow);
		}
		// The arrays are assigned by reference, so both objects share them.
		info.area = area;
		info.genre = genre;
		info.showtotal_vv = showtotal_vv;
		return info;
	}

}
