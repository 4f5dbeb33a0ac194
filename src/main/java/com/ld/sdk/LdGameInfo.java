package com.ld.sdk;

import com.ld.sdk.account.entry.info.GameInfo;

/**
 * The game's role, as entry_game reports it.
 */
public class LdGameInfo extends GameInfo {
}
