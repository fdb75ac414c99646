// Stand-in for Bukkit's Sound: the sounds the plug-in plays; the stand-in plays none.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO
}
