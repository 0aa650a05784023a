package com.youku.tv.assistant.models;

import java.util.List;

/**
 * Description: 分页参数 <br>
 */
public class PagerParam<T> {

  // 当前页
  public int pageNumber = 1;

  // 总共页
  public int total;

  // 分页大小
  public int pageSize = 20;

  // 重试次数
  public int retryCount;

  // List数据
  public List<T> dataList;
  
  //筛选过滤
  public String filter;
}
