/*
 * Serializable list of PlayInfoBean items together with a total count.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class FavorPlayInfoResult implements BaseModel {
  private static final long serialVersionUID = -8931439895763302865L;
  public int total;
  public List<PlayInfoBean> items;
}
