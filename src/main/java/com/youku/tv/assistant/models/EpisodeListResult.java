/*
 * Episode list response: a code and message, plus VideoInfo items with category, ordering and
 * total.
 */
package com.youku.tv.assistant.models;

public class EpisodeListResult {

  public static class EpisodeInfo {
    public String showcategory;
    public VideoInfo[] items;
    public String orderby;
    public int total;
  }

  public int code;
  public String msg;
  public EpisodeInfo data;
}
