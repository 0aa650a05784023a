package com.youku.tv.assistant.statis;

/**
 * 播放来源
 */
public enum FromType {
    /**
     * 播放列表
     */
    playlist,
    /**
     * 筛选界面频道的推荐列表
     */
    filmLibChannel,
    /**
     * 筛选界面的推荐列表
     */
    filmLibRecommend,
    /**
     * 节目详情
     */
    detail,
    /**
     * 搜索
     */
    search,
    /**
     * 播放历史
     */
    playrecord,
    /**
     * 新发现界面的新塞列表
     */
    newRelease,
    /**
     * 口碑榜
     */
    reputation,
    /**
     * 精选界面
     */
    selection,
    /**
     * 其他
     */
    other,
    /**
     * 小黑板的添加动作
     */
    ButtonAddPlayList,
    /**
     * 当前手机正在播放时直接使用遥控器播放
     */
    ButtonTvPlay,
    /**
     * 播放列表点击事件
     */
    ButtonPlayListPlay
    ;
}
