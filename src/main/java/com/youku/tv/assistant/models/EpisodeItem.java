/*
 * Table-mapped episode record holding an integer id and a video id.
 */
package com.youku.tv.assistant.models;

import com.baseproject.db.annotation.Table;

@Table(name = "episode_record")
public class EpisodeItem {
  public int id;
  public String vid; //视频id

}
