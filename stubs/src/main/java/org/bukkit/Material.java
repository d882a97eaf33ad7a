// Stand-in for the Bukkit API, not the real server: a few of the item types.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, BEDROCK, BARRIER, COMMAND_BLOCK, CHEST, PAPER, STICK, BOOK, NAME_TAG, DIAMOND, DIAMOND_SWORD, DIAMOND_PICKAXE, BOW, TNT;

    public boolean isAir() { return this == AIR; }
}
