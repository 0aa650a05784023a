/*
 * Keeps an in-memory list of play records mirrored in the app database and sorted newest first by
 * history.lastupdate. The constructor loads every stored row once, along with the last saved
 * update count from settings. addRecord and saveRecords merge incoming records through saveRecord:
 * a record that equals a held one replaces it only if its lastupdate is newer, reusing the stored
 * ids, while an unknown record is appended; both cases are written with saveOrUpdate. Changes are
 * announced on ACTION_PLAY_RECORDED, and batch saves also store and broadcast how many records
 * were added or replaced.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;

import com.baseproject.db.exception.DbException;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.PlayRecordConverter;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 记录更新管理
 * 
 */
public class PlayRecordManager extends AbstractBroadcastManager {
    /**
     * Kept sorted newest first by sortRecords and handed out directly by getRecords, so callers
     * share this same list.
     */
    private List<PlayRecordItem> records = new ArrayList<PlayRecordItem>();

    private RecordComparator recordComparator = new RecordComparator();

    /**
     * Starts from the count stored in settings and is reset and recounted by each saveRecords
     * call.
     */
    public int updatedCount = 0;

    private static PlayRecordManager instance;

    private PlayRecordManager() {
        loadRecords();
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

    /**
     * Building the instance loads all records from the database on the calling thread.
     */
    public static PlayRecordManager getInstance() {
        if (instance == null) {
            synchronized (FilmLibraryTabManager.class) {
                if (instance == null) {
                    instance = new PlayRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载本地数据库中的播放记录
     */
    private void loadRecords() {
        // Without settings, updatedCount stays 0.
        if (AppContext2.getInstance().settings != null) {
            updatedCount = AppContext2.getInstance().settings.getPlayRecordUpdateCount();
        }
        try {
            List<PlayRecordItem> records = AppContext2.database
                    .findAll(PlayRecordItem.class);
            if (records != null) {
                PlayRecordItem item;
                for (int i = 0; i < records.size(); i++) {
                    item = records.get(i);
                    // Each loaded item has convertToString called before it joins the list;
                    // saveRecord calls convertToByte before writing.
                    item.convertToString();
                }
                this.records.addAll(records);
            }
            sortRecords();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 排序
     */
    private void sortRecords() {
        Collections.sort(records, recordComparator);
    }

    /**
     * 查找播放记录
     * 
     * @param showid
     * @return
     */
    public PlayRecordItem findRecord(String showid) {
        PlayRecordItem item;
        for (int i = 0; i < records.size(); i++) {
            item = records.get(i);
            if (showid.equals(item.showid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 查找播放历史记录
     * 
     * @param showid
     * @return
     */
    public PlayRecordedItemHistory getRecordHistory(String showid) {
        PlayRecordItem item = findRecord(showid);
        return item != null ? item.history : null;
    }

    /**
     * 获取播放记录
     * 
     * @return
     */
    public List<PlayRecordItem> getRecords() {
        return records;
    }

    /**
     * 添加播放历史
     * 
     * @param playInfoBean
     */
    public void addRecord(PlayInfoBean playInfoBean,
            PlayRecordedItemHistory history, boolean updateUI) {
        // The history is attached after conversion and must be non-null, because saveRecord reads
        // history.lastupdate.
        PlayRecordItem recordItem = PlayRecordConverter
                .toPlayRecordItem(playInfoBean);
        recordItem.history = history;
        saveRecord(recordItem, updateUI);
    }

    /**
     * 保存单条记录，新增或更新时返回 1，否则返回 0
     */
    private int saveRecord(PlayRecordItem recordItem, boolean updateUI) {
        recordItem.convertToByte();
        boolean result = true;
        if (records.contains(recordItem)) {
            result = false;
            int loc = records.indexOf(recordItem);
            PlayRecordItem oldItem = records.get(loc);
            if (recordItem.history.lastupdate > oldItem.history.lastupdate) {
                // Carries the stored ids over to the new item so that saveOrUpdate targets the row
                // already in the database.
                recordItem.id = oldItem.id;
                recordItem.history.id = oldItem.history.id;
                // The in-memory replacement happens before the write, so a DbException leaves the
                // list updated even if the database is not.
                records.set(loc, recordItem);
                result = true;
                try {
                    AppContext2.database.saveOrUpdate(recordItem);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

        } else {
            records.add(recordItem);
            result = true;
            try {
                AppContext2.database.saveOrUpdate(recordItem);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Without updateUI the list is left unsorted here; saveRecords sorts once after its whole
        // loop instead.
        if (updateUI) {
            sortRecords();
            Bundle bundle = new Bundle();
            bundle.putString("data", recordItem.showid);
            AppContext2.getInstance().getBroadcastManager().send("ACTION_PLAY_RECORDED", 1048580,
                            bundle);
        }

        return result ? 1 : 0;
    }

    /**
     * 新增播放记录
     * 
     * @param items
     */
    public void saveRecords(List<PlayRecordItem> items) {
        // Example: a batch of three with one new item, one newer item and one older item gives
        // updatedCount 2, which is stored in settings and broadcast.
        updatedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            int result = saveRecord(items.get(i), false);
            if (result == 1) {
                updatedCount++;
            }
        }
        sortRecords();
        // This first broadcast carries no bundle, unlike the single-record path, which sends the
        // showid.
        AppContext2.getInstance()
                .getBroadcastManager().send("ACTION_PLAY_RECORDED", 1048580);
        Bundle bundle = new Bundle();
        bundle.putInt("data", updatedCount);
        AppContext2.getInstance().settings.setPlayRecordUpdateCount(updatedCount);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_PLAY_RECORDED_UPDATE_COUNT", 1048576, bundle);
    }

    /**
     * Orders by history.lastupdate descending; equal timestamps return 0, so Collections.sort,
     * which is stable, keeps their existing order.
     */
    public class RecordComparator implements Comparator {

        public int compareByUpdate(PlayRecordItem o1, PlayRecordItem o2) {
            int result = 0;
            if (o1.history.lastupdate > o2.history.lastupdate) {
                result = -1;
            } else if (o1.history.lastupdate < o2.history.lastupdate) {
                result = 1;
            }
            return result;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByUpdate((PlayRecordItem) lhs,
                    (PlayRecordItem) rhs);
        }
    }

}
