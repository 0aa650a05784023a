/*
 * Builds a new player for the requested backend on each call, passing the application-wide context
 * from AppContext2 and the type itself. A null type makes the enum switch throw
 * NullPointerException.
 */
package com.youku.tv.assistant.player;

import com.youku.tv.assistant.application.AppContext2;

public class PlayerFactory {
    public static BasePlayer create(PlayerType type) {
        BasePlayer mPlayer = null;
        switch (type) {
            case SYSTEM:
                mPlayer = new  com.youku.tv.assistant.player.system.SystemPlayer(AppContext2.getInstance(), type);
                break;
            case DLNA:
                // A DLNA player binds to whichever device is connected at the moment it is
                // constructed.
                mPlayer = new  com.youku.tv.assistant.player.dlna.DlnaPlayer(AppContext2.getInstance(), type);
                break;
        }
        return mPlayer;
    }
}
