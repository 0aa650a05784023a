/*
 * Plain holder for a user profile: counts, avatar links, flags and names, with rank figures in a
 * nested RankInfo.
 */
package com.youku.tv.assistant.models;

/**
 * Profile of a user, with its viewing rank in rank_info.
 */
public class UserInfo implements BaseModel {

	private static final long serialVersionUID = 5019274844456715110L;
	public int playlists_count;
	public String avatar_large;
	public String avatar;
	public int statuses_count;
	public String description;
	public int following_count;
	public int videos_count;
	public String gender;
	public boolean follower;
	public int vv_count;
	public int is_share;
	public int favorites_count;
	public int followers_count;
	public int subscribe_count;
	/**
	 * Inner, not static, so creating one outside UserInfo needs an enclosing instance, as in
	 * user.new RankInfo(); percent is text, while the other figures are ints.
	 */
	public class RankInfo {
		public int day_viewdura;
		public int consume_viewdura;
		public int next_rank_viewdura;
		public int now_rank_viewdura;
		public String percent;
		public int rank;
		public int total_viewdura;

	}
	public RankInfo rank_info;

	public String link;
	public boolean is_vip;
	public boolean following;
	public int is_verified;
	public long id;

	public String regist_time;
	public String name;
	public String login_name;

	/**
	 * Lists every top-level field except rank_info, so rank figures never appear in this text.
	 */
	@Override
	public String toString() {
		return "UserInfo [playlists_count=" + playlists_count + ", avatar_large=" + avatar_large + ", avatar="
				+ avatar + ", statuses_count=" + statuses_count + ", description=" + description + ", following_count="
				+ following_count + ", videos_count=" + videos_count + ", gender=" + gender + ", follower=" + follower
				+ ", vv_count=" + vv_count + ", is_share=" + is_share + ", favorites_count=" + favorites_count
				+ ", followers_count=" + followers_count + ", subscribe_count=" + subscribe_count + ", link=" + link
				+ ", is_vip=" + is_vip + ", following=" + following + ", is_verified=" + is_verified + ", id=" + id
				+ ", regist_time=" + regist_time + ", name=" + name + ", login_name=" + login_name + "]";
	}

}
