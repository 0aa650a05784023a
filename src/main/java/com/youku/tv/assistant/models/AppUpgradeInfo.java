/*
 * Serializable upgrade response that pairs an integer code with an AppUpgradeInfoData payload.
 */
package com.youku.tv.assistant.models;

public class AppUpgradeInfo implements BaseModel {

  /**
   * Fixed serial version, declared because the class is Serializable through BaseModel.
   */
  private static final long serialVersionUID = 7947343744070339290L;

  private int code;

  private AppUpgradeInfoData data;

  public int getCode() {
    return code;
  }

  public AppUpgradeInfoData getData() {
    return data;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setData(AppUpgradeInfoData data) {
    this.data = data;
  }

}
