package com.caldanor.jujutsukaisenzone.gameplay;

import com.caldanor.jujutsukaisenzone.compat.ParCoolPresence;
import com.caldanor.jujutsukaisenzone.compat.StylizedDamagePresence;
import com.google.common.collect.ImmutableList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * World/server rule switches, held as plain static flags.
 */
public final class ModRules {
    private ModRules() {
    }

    /**
     * Aerial (parcool-style) movement gate. Enabling requires the server to load both
     * {@code parcool} and {@code epicparcool}.
     */
    public static final class AerialCombat {
        private static final String MOD_PARCOOL = "parcool";
        private static final String MOD_EPIC_PARCOOL = "epicparcool";

        /**
         * All flags are volatile so that a change made on one thread is seen by readers on other
         * threads.
         */
        private static volatile boolean enabled;

        private AerialCombat() {
        }

        public static boolean isEnabled() {
            return enabled;
        }

        /**
         * @return an error message if enabling is not allowed, otherwise {@code null} when accepted
         */
        @Nullable
        public static String trySetEnabled(boolean value) {
            if (value && !ParCoolPresence.isAerialIntegrationAvailable()) {
                return "服务器未安装 ParCool 与 Official Epic x ParCool，无法开启空战。";
            }
            enabled = value;
            return null;
        }

        /** Live server has both parcool mods (checked from {@link ParCoolPresence}, not from the flag). */
        public static boolean isServerReady() {
            return ParCoolPresence.isAerialIntegrationAvailable();
        }

        /** Live server has {@code parcool} loaded. */
        public static boolean isParCoolOnServer() {
            return ParCoolPresence.isParCoolLoaded();
        }

        /** Live server has {@code epicparcool} loaded. */
        public static boolean isEpicParCoolOnServer() {
            return ParCoolPresence.isEpicParCoolLoaded();
        }

        /** Client reported both parcool mods via the Forge handshake mod list. */
        public static boolean hasPlayerMods(ServerPlayer player) {
            return hasMod(player, MOD_PARCOOL) && hasMod(player, MOD_EPIC_PARCOOL);
        }

        public static boolean hasPlayerParCool(ServerPlayer player) {
            return hasMod(player, MOD_PARCOOL);
        }

        public static boolean hasPlayerEpicParCool(ServerPlayer player) {
            return hasMod(player, MOD_EPIC_PARCOOL);
        }

        private static boolean hasMod(ServerPlayer player, String modId) {
            // Returns false when the connection has no handshake data or no mod list. The mod id
            // must match exactly.
            ConnectionData connectionData = NetworkHooks.getConnectionData(player.f_8906_.f_9742_);
            if (connectionData == null) {
                return false;
            }
            ImmutableList<String> modList = connectionData.getModList();
            return modList != null && modList.contains(modId);
        }

        /**
         * Reports the mods loaded on the live server, independent of the stored flag.
         */
        public static String serverStatusLine() {
            return "服务端 ParCool：" + yesNo(isParCoolOnServer())
                    + "，Official Epic x ParCool：" + yesNo(isEpicParCoolOnServer());
        }

        /**
         * Reads the mod list reported by this player's client, which can differ from the server's.
         */
        public static String playerStatusLine(ServerPlayer player) {
            return "客户端 ParCool：" + yesNo(hasPlayerParCool(player))
                    + "，Official Epic x ParCool：" + yesNo(hasPlayerEpicParCool(player));
        }

        private static String yesNo(boolean value) {
            return value ? "已安装" : "未安装";
        }
    }

    /**
     * Switch for turning off skill cooldowns.
     */
    public static final class SkillNoCooldown {
        private static volatile boolean enabled;

        private SkillNoCooldown() {
        }

        public static boolean isEnabled() {
            return enabled;
        }

        public static void setEnabled(boolean value) {
            enabled = value;
        }
    }

    /**
     * StylizedDamage integration. Enabling requires the live server to load StylizedDamage
     * (see {@link StylizedDamagePresence}).
     */
    public static final class StylizedDamageStyles {
        private static volatile boolean enabled;

        private StylizedDamageStyles() {
        }

        /** Stored flag. */
        public static boolean isEnabled() {
            return enabled;
        }

        /**
         * @return an error message if enabling is not allowed, otherwise {@code null} when accepted
         */
        @Nullable
        public static String trySetEnabled(boolean value) {
            if (value && !StylizedDamagePresence.isLoaded()) {
                return "服务器未安装 StylizedDamage（别样的伤害跳字），无法开启跳字联动。";
            }
            enabled = value;
            return null;
        }

        /** Live server has the StylizedDamage mod loaded. */
        public static boolean isServerReady() {
            return StylizedDamagePresence.isLoaded();
        }

        /** Client reported the StylizedDamage mod via the Forge handshake mod list. */
        public static boolean hasPlayerMod(ServerPlayer player) {
            return hasMod(player, "stylizeddamage");
        }

        /**
         * This is the same handshake lookup as in AerialCombat. A missing connection data or mod
         * list counts as not installed.
         */
        private static boolean hasMod(ServerPlayer player, String modId) {
            ConnectionData connectionData = NetworkHooks.getConnectionData(player.f_8906_.f_9742_);
            if (connectionData == null) {
                return false;
            }
            ImmutableList<String> modList = connectionData.getModList();
            return modList != null && modList.contains(modId);
        }

        public static String serverStatusLine() {
            return "服务端 StylizedDamage：" + yesNo(isServerReady());
        }

        public static String playerStatusLine(ServerPlayer player) {
            return "客户端 StylizedDamage：" + yesNo(hasPlayerMod(player));
        }

        private static String yesNo(boolean value) {
            return value ? "已安装" : "未安装";
        }
    }

    /**
     * Hunger consumption multiplier mode.
     */
    public static final class HungerConsumption {
        public enum Mode {
            /** No consumption. */
            NONE(0f, "不消耗"),
            /** 10% intensity (default). */
            LOW(0.1f, "0.1倍"),
            /** Full vanilla consumption. */
            VANILLA(1f, "原版");

            private final float multiplier;
            private final String zhLabel;

            Mode(float multiplier, String zhLabel) {
                this.multiplier = multiplier;
                this.zhLabel = zhLabel;
            }

            public float multiplier() {
                return multiplier;
            }

            public String zhLabel() {
                return zhLabel;
            }
        }

        /**
         * LOW is both the initial mode and the value used when null is set. It multiplies
         * consumption by 0.1.
         */
        private static volatile Mode mode = Mode.LOW;

        private HungerConsumption() {
        }

        public static Mode getMode() {
            return mode;
        }

        public static void setMode(Mode value) {
            // Null falls back to LOW rather than being stored, so getMode never returns null.
            mode = value == null ? Mode.LOW : value;
        }
    }
}
