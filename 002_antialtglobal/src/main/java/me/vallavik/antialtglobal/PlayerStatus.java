/*
 * Keeps a per-player on/off flag that decides whether that player receives alt alerts. It is held
 * in a static map keyed by Player object for as long as the server runs, and a player never seen
 * counts as on.
 */
package me.vallavik.antialtglobal;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class PlayerStatus {
    public static HashMap<Player, Boolean> playerState = new HashMap<>();

    public static void setPlayerStatus(Player player, boolean status) {
        playerState.put(player, status);
    }

    /**
     * The first lookup also stores true, so an unseen player gains an entry.
     */
    public static boolean getPlayerStatus(Player player) {
        if (playerState.containsKey(player)) {
            return playerState.get(player);
        } else {
            playerState.put(player, true);
            return true;
        }
    }

    /**
     * Returns the new state: an unseen player reads true, stores false and gets false back.
     */
    public static boolean togglePlayerStatus(Player player) {
        boolean currentStatus = getPlayerStatus(player);
        setPlayerStatus(player, !currentStatus);
        return !currentStatus;
    }
}
