/*
 * Names the two backends that PlayerFactory can build.
 */
package com.youku.tv.assistant.player;

public enum PlayerType {
    SYSTEM,
    DLNA
}
