/*
 * Stores which shikigami a player has tamed as one int bitmask in the player's persistent data,
 * where bit i stands for the shikigami whose index() is i. Server writes go through setMask, which
 * stores the value and sends it to the client. The client stores what it receives through
 * applyClientSnapshot. Readers use getMask or isTamed, which return DEFAULT_MASK while no value is
 * stored.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 十影已调伏式神位掩码。默认仅 {@link TenShadowsShikigami#DIVINE_DOGS}。
 */
public final class PlayerTenShadowsContractData {

    public static final String TAG_TAMED_MASK = "jujutsukaisenzone_ten_shadows_tamed_mask";

    public static final int DEFAULT_MASK = 1 << TenShadowsShikigami.DIVINE_DOGS.index();
    /**
     * Sets bits 0 to n-1, where n is the number of TenShadowsShikigami constants; with four
     * constants this is (1 << 4) - 1 = 15.
     */
    public static final int ALL_TAMED_MASK = (1 << TenShadowsShikigami.values().length) - 1;

    private PlayerTenShadowsContractData() {}

    public static int getMask(Player player) {
        if (player == null) {
            return DEFAULT_MASK;
        }
        if (!player.getPersistentData().m_128441_(TAG_TAMED_MASK)) {
            return DEFAULT_MASK;
        }
        return player.getPersistentData().m_128451_(TAG_TAMED_MASK);
    }

    public static boolean isTamed(Player player, TenShadowsShikigami shikigami) {
        if (shikigami == null) {
            return false;
        }
        return (getMask(player) & (1 << shikigami.index())) != 0;
    }

    public static boolean isTamed(Player player, int shikigamiIndex) {
        return isTamed(player, TenShadowsShikigami.byIndex(shikigamiIndex));
    }

    public static void setMask(ServerPlayer player, int mask) {
        // ORing in DEFAULT_MASK means no caller can clear the default bit, so setMask(player, 0)
        // stores DEFAULT_MASK.
        int normalized = mask | DEFAULT_MASK;
        player.getPersistentData().m_128405_(TAG_TAMED_MASK, normalized);
        ModNetwork.sendTenShadowsContractSync(player, normalized);
    }

    public static void grantTamed(ServerPlayer player, TenShadowsShikigami shikigami) {
        if (shikigami == null) {
            return;
        }
        // Reads the current mask first so earlier grants are kept; granting a bit that is already
        // set rewrites and resends the same value.
        setMask(player, getMask(player) | (1 << shikigami.index()));
    }

    public static void grantAllTamed(ServerPlayer player) {
        setMask(player, ALL_TAMED_MASK);
    }

    public static void ensureInitialized(ServerPlayer player) {
        if (!player.getPersistentData().m_128441_(TAG_TAMED_MASK)) {
            setMask(player, DEFAULT_MASK);
        }
    }

    /** 客户端同步接收端。 */
    public static void applyClientSnapshot(Player player, int mask) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128405_(TAG_TAMED_MASK, mask | DEFAULT_MASK);
    }

    public static void copyFrom(Player newPlayer, Player original) {
        // Copies only when the original has a stored value, and sends no packet; syncToClient is
        // the method here that both initializes and sends.
        if (original.getPersistentData().m_128441_(TAG_TAMED_MASK)) {
            newPlayer.getPersistentData().m_128405_(
                    TAG_TAMED_MASK, original.getPersistentData().m_128451_(TAG_TAMED_MASK));
        }
    }

    public static void syncToClient(ServerPlayer player) {
        ensureInitialized(player);
        ModNetwork.sendTenShadowsContractSync(player, getMask(player));
    }
}
