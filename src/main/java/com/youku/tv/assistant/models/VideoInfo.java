/*
 * Describes one video and gives it value equality over all ten of its fields, isPlayed included.
 * The hash depends on mutable public fields, so changing any of them while the object sits in a
 * HashSet or serves as a HashMap key leaves it under a stale hash, and lookups then miss it.
 * Marking a video played is one such change.
 */
package com.youku.tv.assistant.models;

public class VideoInfo {

	public String title;
	public String thumburl;
	public String rc_title;
	public String total_vv;
	public float  seconds;
	public String state;
	public int show_videoseq;
	public String videoid;
	public String  show_videostage;
	public boolean isPlayed;
	
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VideoInfo other = (VideoInfo) obj;
		if (isPlayed != other.isPlayed) {
			return false;
		}
		if (rc_title == null) {
			if (other.rc_title != null) {
				return false;
			}
		} else if (!rc_title.equals(other.rc_title)) {
			return false;
		}
		// Compares the float bit patterns, as Float.equals does: NaN equals NaN, but 0.0f and
		// -0.0f differ.
		if (Float.floatToIntBits(seconds) != Float.floatToIntBits(other.seconds)) {
			return false;
		}
		if (show_videoseq != other.show_videoseq) {
			return false;
		}
		if (show_videostage == null) {
			if (other.show_videostage != null) {
				return false;
			}
		} else if (!show_videostage.equals(other.show_videostage)) {
			return false;
		}
		if (state == null) {
			if (other.state != null) {
				return false;
			}
		} else if (!state.equals(other.state)) {
			return false;
		}
		if (thumburl == null) {
			if (other.thumburl != null) {
				return false;
			}
		} else if (!thumburl.equals(other.thumburl)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		if (total_vv == null) {
			if (other.total_vv != null) {
				return false;
			}
		} else if (!total_vv.equals(other.total_vv)) {
			return false;
		}
		if (videoid == null) {
			if (other.videoid != null) {
				return false;
			}
		} else if (!videoid.equals(other.videoid)) {
			return false;
		}
		return true;
	}

	/**
	 * Folds the same fields that equals checks, so equal objects hash alike; each step computes
	 * result = 31 * result + the field's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isPlayed ? 1231 : 1237);
		result = prime * result + ((rc_title == null) ? 0 : rc_title.hashCode());
		result = prime * result + Float.floatToIntBits(seconds);
		result = prime * result + show_videoseq;
		result = prime * result + ((show_videostage == null) ? 0 : show_videostage.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((thumburl == null) ? 0 : thumburl.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((total_vv == null) ? 0 : total_vv.hashCode());
		result = prime * result + ((videoid == null) ? 0 : videoid.hashCode());
		return result;
	}

	
	
	
}
