package com.youku.tv.assistant.ui.deviceconnection;

/**
 * <b> 搜索状态 </b>
 * <ol>
 * <li>{@link #UNSCAN}未初始化</li>
 * <li>{@link #SCANNING}搜索中</li>
 * <li>{@link #SCANED}搜索结束</li>
 * </ol>
 */
public enum SearchState2 {
    /** 未初始化 **/
    UNSCAN("unscan"),
    /** 搜索中 **/
    SCANNING("scanning"),
    /** 搜索结束 **/
    SCANED("scaned");

    /**
     * Lower-case name stored on each constant. Nothing here reads it.
     */
    private String label;

    private SearchState2(String label) {
        this.label = label;
    }
}
