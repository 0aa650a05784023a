/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.servicenode;

public enum SearchState {
    UNSCAN, SCANNING, SCANED
}
