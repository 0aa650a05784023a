/*
 * Table-mapped play-history row holding video id, play offset, played seconds, duration and device
 * details.
 */
package com.youku.tv.assistant.models;

import com.baseproject.db.annotation.Table;

/**
 * Description: 播放记录 <br>
 */
@Table(name = "play_recorded_history")
public class PlayRecordedItemHistory {

  public int id;
  public int lang;
  public long lastupdate;
  public long stg;
  public int source;
  public String did;
  public int hwclass;
  public int seconds; // 播放时长
  public String devicename;
  public String v; // videoId
  public int po; // playoffset
  public int hd;

  /**
   * Leaves every field at its default value.
   */
  public PlayRecordedItemHistory() {};

  /**
   * The duration goes into stg, and lastupdate is epoch seconds (milliseconds divided by 1000).
   * hwclass is fixed at 2, and all other fields keep their defaults.
   */
  public PlayRecordedItemHistory(String videoId, int playTime, int offset, long duration) {
    this.v = videoId;
    this.seconds = playTime;
    this.po = offset;
    this.stg = duration;
    this.lastupdate = (System.currentTimeMillis() / 1000);
    this.hwclass = 2;
  }

  @Override
  public String toString() {
    return "PlayRecordedItemHistory [id=" + id + ", lang=" + lang + ", lastupdate=" + lastupdate
        + ", stg=" + stg + ", source=" + source + ", did=" + did + ", hwclass=" + hwclass
        + ", seconds=" + seconds + ", devicename=" + devicename + ", v=" + v + ", po=" + po
        + ", hd=" + hd + "]";
  }

}
