/*
 * Serializable payload of an upgrade response. It holds the client type, target version,
 * description, download string, an integer type, error messages and a list of client versions.
 * Every field is set and read through plain accessors, with no checks and no derived values.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class AppUpgradeInfoData implements BaseModel {

  private static final long serialVersionUID = 2014867699214101415L;

  private String client_type;

  private String version;

  private String desc;

  private String download;

  /**
   * Null until setErrors is called; the getter returns the stored list itself, so callers share
   * that one list.
   */
  private List<String> errors;

  private int type;

  /**
   * Stored and returned as the same list reference, like errors.
   */
  private List<String> versions_of_client;

  public String getClient_type() {
    return client_type;
  }

  public String getDesc() {
    return desc;
  }

  public String getDownload() {
    return download;
  }

  public List<String> getErrors() {
    return errors;
  }

  public int getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  public List<String> getVersions_of_client() {
    return versions_of_client;
  }

  public void setClient_type(String client_type) {
    this.client_type = client_type;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setDownload(String download) {
    this.download = download;
  }

  public void setErrors(List<String> errors) {
    this.errors = errors;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setVersions_of_client(List<String> versions_of_client) {
    this.versions_of_client = versions_of_client;
  }

}
