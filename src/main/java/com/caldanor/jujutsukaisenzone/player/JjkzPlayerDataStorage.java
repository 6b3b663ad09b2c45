/*
 * Keeps per-player progress for the mod in one world-level saved record, keyed by player UUID, so
 * the data lives with the world rather than on each player. Callers reach the shared instance
 * through either get overload, then call getOrCreate to receive the mutable PlayerDataEntry for a
 * player. Entries are read from NBT once by load and written back through m_7176_, each delegating
 * field work to PlayerDataEntry.load and save. getOrCreate also copies two older values from the
 * player's own persistent tag into the entry when the entry is still empty for them.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A single instance holds every player's entry; mutations made through returned entries are seen
 * by all callers sharing this instance.
 */
public final class JjkzPlayerDataStorage extends SavedData {
    /**
     * Name the record is stored under in the server's data storage; changing it makes existing
     * worlds start from an empty map.
     */
    private static final String DATA_NAME = "jujutsukaisenzone_player_data";
    private static final String TAG_PLAYERS = "players";

    /**
     * Owns one entry per player UUID; entries are created lazily and never removed by this class.
     */
    private final Map<UUID, PlayerDataEntry> players = new HashMap<>();

    /**
     * Resolves the player's server with m_20194_ and delegates, so player-based and server-based
     * callers share the same instance.
     */
    public static JjkzPlayerDataStorage get(ServerPlayer player) {
        return get(player.m_20194_());
    }

    /**
     * Passes load for an existing save, the no-argument constructor for a fresh one, and DATA_NAME
     * to the storage call, which returns the existing instance or builds one from those.
     */
    public static JjkzPlayerDataStorage get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                JjkzPlayerDataStorage::load,
                JjkzPlayerDataStorage::new,
                DATA_NAME
        );
    }

    /**
     * Rebuilds the map from the compound written by m_7176_; a missing players compound reads as
     * empty, giving an empty storage.
     */
    private static JjkzPlayerDataStorage load(CompoundTag tag) {
        JjkzPlayerDataStorage storage = new JjkzPlayerDataStorage();
        CompoundTag playersTag = tag.m_128469_(TAG_PLAYERS);
        // Each key is expected to be a UUID string as written by m_7176_, and its value is a
        // compound handed to PlayerDataEntry.load.
        for (String key : playersTag.m_128431_()) {
            storage.players.put(UUID.fromString(key), PlayerDataEntry.load(playersTag.m_128469_(key)));
        }
        return storage;
    }

    /**
     * Returns the live entry rather than a copy, so callers edit fields in place and the change is
     * saved with the record.
     */
    public PlayerDataEntry getOrCreate(ServerPlayer player) {
        // A new entry starts from the field defaults in PlayerDataEntry; creating it does not
        // itself call m_77762_.
        PlayerDataEntry entry = players.computeIfAbsent(player.m_20148_(), uuid -> new PlayerDataEntry());
        // Runs on every lookup, not only on creation; the checks inside make repeat runs copy
        // nothing once the entry holds values.
        importLegacyPersistentData(player, entry);
        return entry;
    }

    private static final String LEGACY_TAG_FACTION = "jujutsukaisenzone_faction";
    private static final String LEGACY_TAG_CURSE_GRADE_XP = "jujutsukaisenzone_curse_grade_xp";

    /**
     * Fills the entry from the player's persistent tag, where faction and curse grade experience
     * were kept before this storage, calling m_77762_ only when something was copied.
     */
    private void importLegacyPersistentData(ServerPlayer player, PlayerDataEntry entry) {
        CompoundTag persistentTag = player.getPersistentData();
        boolean changed = false;
        // Only a null or empty faction is replaced, so a faction already stored in the entry
        // always wins over the persistent-tag value.
        if (entry.factionId == null || entry.factionId.isEmpty()) {
            String legacyFaction = persistentTag.m_128461_(LEGACY_TAG_FACTION);
            if (!legacyFaction.isEmpty()) {
                entry.factionId = legacyFaction;
                changed = true;
            }
        }
        // Because the legacy tags are left in place, this copy runs again whenever the entry's
        // experience is back at zero or below; for example an entry at 0 with a legacy value of
        // 150 becomes 150.
        if (entry.curseGradeExperience <= 0) {
            int legacyXp = persistentTag.m_128451_(LEGACY_TAG_CURSE_GRADE_XP);
            if (legacyXp > 0) {
                entry.curseGradeExperience = legacyXp;
                changed = true;
            }
        }
        // Marks the storage for saving only after a real copy, so ordinary lookups do not force a
        // write.
        if (changed) {
            this.m_77762_();
        }
    }

    /**
     * Writes every entry under its UUID string inside a players compound, the exact layout load
     * reads back.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag playersTag = new CompoundTag();
        for (Map.Entry<UUID, PlayerDataEntry> entry : players.entrySet()) {
            // Each value is a fresh compound from PlayerDataEntry.save, so the stored form always
            // reflects current field values.
            playersTag.m_128365_(entry.getKey().toString(), entry.getValue().save());
        }
        tag.m_128365_(TAG_PLAYERS, playersTag);
        return tag;
    }

    /**
     * Plain field holder for one player; fields are package-visible so other classes in this
     * package read and write them directly, and each persisted field has a matching tag key below.
     */
    public static final class PlayerDataEntry {
        private static final String TAG_CURSED_ENERGY_INITIALIZED = "cursedEnergyInitialized";
        private static final String TAG_CURSED_ENERGY_BASE_MAX = "cursedEnergyBaseMax";
        private static final String TAG_CURSED_ENERGY_CURRENT = "cursedEnergyCurrent";
        private static final String TAG_CURSE_GRADE_EXPERIENCE = "curseGradeExperience";
        private static final String TAG_REVERSE_TECHNIQUE_LEARNED = "reverseTechniqueLearned";
        private static final String TAG_REVERSE_STUDYBOOK_BOOST_USES = "reverseStudybookBoostUses";
        private static final String TAG_FACTION_ID = "factionId";
        private static final String TAG_INNATE_TECHNIQUE = "innateTechnique";
        private static final String TAG_BARRIER_TECHNIQUE_LEVEL = "barrierTechniqueLevel";
        private static final String TAG_BARRIER_STUDYBOOK_READ_COUNT = "barrierStudybookReadCount";
        private static final String TAG_BARRIER_TECHNIQUE_PENDING_WAKE_UNLOCK = "barrierTechniquePendingWakeUnlock";
        private static final String TAG_DOMAIN_EXPANSION_LEARNED = "domainExpansionLearned";
        private static final String TAG_DOMAIN_STUDYBOOK_BOOST_USES = "domainStudybookBoostUses";
        private static final String TAG_INNATE_DOMAIN_SESSION_ACTIVE = "innateDomainSessionActive";
        private static final String TAG_HEALTH_INITIALIZED = "healthInitialized";
        private static final String TAG_HEALTH_CURRENT = "healthCurrent";
        private static final String TAG_MIMICRY_ACTIVE = "mimicryActive";
        private static final String TAG_SEANCE_TECHNIQUE_LEVEL = "seanceTechniqueLevel";
        private static final String TAG_SOUL_STUDYBOOK_READ_COUNT = "soulStudybookReadCount";
        private static final String TAG_BARRIER_TECHNIQUE_UPGRADE_CHANCE = "barrierTechniqueUpgradeChance";
        private static final String TAG_SEANCE_TECHNIQUE_UPGRADE_CHANCE = "seanceTechniqueUpgradeChance";
        private static final String TAG_STRENGTHEN_TECHNIQUE_LEVEL = "strengthenTechniqueLevel";
        private static final String TAG_STRENGTHEN_TECHNIQUE_UPGRADE_CHANCE = "strengthenTechniqueUpgradeChance";
        private static final String TAG_STRENGTHEN_ACTIVE = "strengthenActive";
        private static final String TAG_LAST_PROCESSED_GAME_DAY = "lastProcessedGameDay";
        private static final String TAG_TECHNIQUE_INTEL = "techniqueIntel";
        private static final String TAG_SP_POINTS = "spPoints";
        private static final String TAG_SP_SPENT_LIBERATION = "spSpentLiberation";
        private static final String TAG_SP_SPENT_REFRESH = "spSpentRefresh";
        private static final String TAG_SP_NODE_QUALITY = "spNodeQuality";
        private static final String TAG_SP_LIT_NODES = "spLitNodes";
        private static final String TAG_SP_OFFERS = "spOffers";
        private static final String TAG_SP_LAST_GRANTED_TIER = "spLastGrantedTier";
        private static final String TAG_SP_UNLOCKED_NODES_LEGACY = "spUnlockedNodes";
        private static final String TAG_CURSED_ENERGY_TRAIT = "cursedEnergyTrait";
        private static final String TAG_SE_EQUIPPED = "seEquipped";
        private static final String TAG_PHYSICAL_POWER_BONUS = "physicalPowerBonus";
        private static final String TAG_TECHNIQUE_POWER_BONUS = "techniquePowerBonus";
        private static final String TAG_BRAIN_DAMAGE = "brainDamage";
        private static final String TAG_DOMAIN_EXPANDS_TODAY = "domainExpandsToday";
        private static final String TAG_DOMAIN_EXPAND_COUNT_DAY = "domainExpandCountDay";
        private static final String TAG_DOMAIN_GAUGE = "domainGauge";
        private static final String TAG_MELTDOWN_REPAIRS_TODAY = "meltdownRepairsToday";
        private static final String TAG_MELTDOWN_REPAIR_COUNT_DAY = "meltdownRepairCountDay";
        private static final String TAG_MELTDOWN_REPAIR_LEARNED = "meltdownRepairLearned";
        private static final String TAG_MAIN_QUEST_BOOTSTRAPPED = "mainQuestBootstrapped";
        private static final String TAG_COMPLETED_MAIN_QUESTS = "completedMainQuests";

        /**
         * Numeric fields default to 0 and flags to false, which matches what missing keys read as
         * on load.
         */
        boolean cursedEnergyInitialized;
        int cursedEnergyBaseMax;
        int cursedEnergyCurrent;
        int curseGradeExperience;
        boolean reverseTechniqueLearned;
        int reverseStudybookBoostUses;
        /**
         * String fields use the empty string rather than null as their default; save also turns a
         * null back into that default.
         */
        String factionId = "";
        String innateTechnique = "none";
        /**
         * Technique levels are kept as enum constant names, starting at UNLEARNED, and load
         * restores UNLEARNED only when the key is absent.
         */
        String barrierTechniqueLevel = BarrierTechniqueLevel.UNLEARNED.name();
        int barrierStudybookReadCount;
        boolean barrierTechniquePendingWakeUnlock;
        boolean domainExpansionLearned;
        int domainStudybookBoostUses;
        boolean innateDomainSessionActive;
        boolean healthInitialized;
        float healthCurrent;
        boolean mimicryActive;
        String seanceTechniqueLevel = SeanceTechniqueLevel.UNLEARNED.name();
        int soulStudybookReadCount;
        int barrierTechniqueUpgradeChance;
        int seanceTechniqueUpgradeChance;
        String strengthenTechniqueLevel = StrengthenTechniqueLevel.UNLEARNED.name();
        int strengthenTechniqueUpgradeChance;
        boolean strengthenActive;
        /**
         * -1 marks that no game day has been recorded yet; load and save keep that value when the
         * key is missing.
         */
        long lastProcessedGameDay = -1L;
        final Map<String, Integer> techniqueIntel = new LinkedHashMap<>();
        int spPoints;
        int spSpentLiberation;
        int spSpentRefresh;
        /**
         * Starts at 6 and is never stored below 1 by either load or save.
         */
        int spNodeQuality = 6;
        final List<SpNodeInstance> spLitNodes = new ArrayList<>();
        final List<SpNodeInstance> spOffers = new ArrayList<>();
        int spLastGrantedTier;
        /**
         * Holds the trait id string rather than the enum; load normalizes it through
         * CursedEnergyTrait.byId.
         */
        String cursedEnergyTrait = CursedEnergyTrait.NORMAL.id();
        /**
         * Keyed by id in insertion order, which is the order entries are written to and read back
         * from the list tag.
         */
        final Map<String, SeEquippedEntry> seEquipped = new LinkedHashMap<>();
        int physicalPowerBonus;
        int techniquePowerBonus;
        int brainDamage;
        int domainExpandsToday;
        /**
         * Like the other day markers, -1 means no day has been counted for domainExpandsToday yet.
         */
        long domainExpandCountDay = -1L;
        int domainGauge;
        int meltdownRepairsToday;
        long meltdownRepairCountDay = -1L;
        boolean meltdownRepairLearned;
        boolean mainQuestBootstrapped;
        /**
         * A set, so completing the same quest twice keeps one id; insertion order is preserved
         * through save and load.
         */
        final java.util.LinkedHashSet<String> completedMainQuests = new java.util.LinkedHashSet<>();
        String trackedMainQuest = "";
        boolean main11IntroDone;
        boolean main11TalkDone;
        boolean main11Kitted;
        /**
         * Stays null until assigned; save writes the position only when it is non-null and load
         * leaves it null when the key is absent.
         */
        @Nullable BlockPos main11CabinPos;
        @Nullable BlockPos narrativeVillagePos;
        private static final String TAG_TRACKED_MAIN_QUEST = "trackedMainQuest";
        private static final String TAG_MAIN_11_INTRO_DONE = "main11IntroDone";
        private static final String TAG_MAIN_11_TALK_DONE = "main11TalkDone";
        private static final String TAG_MAIN_11_KITTED = "main11Kitted";
        private static final String TAG_MAIN_11_CABIN = "main11Cabin";
        private static final String TAG_NARRATIVE_VILLAGE = "narrativeVillage";
        boolean main12AmbushStarted;
        @Nullable BlockPos main12AmbushOrigin;
        boolean main12DecorPlaced;
        boolean main12HealthLocked;
        private static final String TAG_MAIN_12_AMBUSH_STARTED = "main12AmbushStarted";
        private static final String TAG_MAIN_12_AMBUSH_ORIGIN = "main12AmbushOrigin";
        private static final String TAG_MAIN_12_DECOR_PLACED = "main12DecorPlaced";
        private static final String TAG_MAIN_12_HEALTH_LOCKED = "main12HealthLocked";
        boolean main13PerformanceDone;
        private static final String TAG_MAIN_13_PERFORMANCE_DONE = "main13PerformanceDone";

        public String innateTalentId = "";
        public String innateTalentSource = "";
        private static final String TAG_INNATE_TALENT_ID = "innateTalentId";
        private static final String TAG_INNATE_TALENT_SOURCE = "innateTalentSource";

        public String techniqueAtkObjMode = "";
        /**
         * Insertion-ordered set of UUIDs; load drops any string that does not parse as a UUID.
         */
        public final java.util.LinkedHashSet<java.util.UUID> techniqueAtkObjIds = new java.util.LinkedHashSet<>();
        private static final String TAG_TECHNIQUE_ATK_OBJ_MODE = "techniqueAtkObjMode";
        private static final String TAG_TECHNIQUE_ATK_OBJ_IDS = "techniqueAtkObjIds";

        /**
         * Reads every field with defaults for missing keys, so a compound from an older save with
         * fewer keys still loads, and clamps counts so negative stored values come back as 0.
         */
        private static PlayerDataEntry load(CompoundTag tag) {
            PlayerDataEntry entry = new PlayerDataEntry();
            // Missing keys read as false, 0 or the empty string, so fields without a contains
            // check fall back to those values.
            entry.cursedEnergyInitialized = tag.m_128471_(TAG_CURSED_ENERGY_INITIALIZED);
            entry.cursedEnergyBaseMax = tag.m_128451_(TAG_CURSED_ENERGY_BASE_MAX);
            entry.cursedEnergyCurrent = tag.m_128451_(TAG_CURSED_ENERGY_CURRENT);
            entry.curseGradeExperience = tag.m_128451_(TAG_CURSE_GRADE_EXPERIENCE);
            entry.reverseTechniqueLearned = tag.m_128471_(TAG_REVERSE_TECHNIQUE_LEARNED);
            // Math.max(0, ...) clamps a negative count to 0; for example a stored -2 loads as 0.
            entry.reverseStudybookBoostUses = Math.max(0, tag.m_128451_(TAG_REVERSE_STUDYBOOK_BOOST_USES));
            entry.factionId = tag.m_128461_(TAG_FACTION_ID);
            entry.innateTechnique = tag.m_128461_(TAG_INNATE_TECHNIQUE);
            // The contains check is needed because a missing string key reads as empty, which is
            // not a valid level name; UNLEARNED is used instead.
            entry.barrierTechniqueLevel = tag.m_128441_(TAG_BARRIER_TECHNIQUE_LEVEL)
                    ? tag.m_128461_(TAG_BARRIER_TECHNIQUE_LEVEL)
                    : BarrierTechniqueLevel.UNLEARNED.name();
            entry.barrierStudybookReadCount = Math.max(0, tag.m_128451_(TAG_BARRIER_STUDYBOOK_READ_COUNT));
            entry.barrierTechniquePendingWakeUnlock = tag.m_128471_(TAG_BARRIER_TECHNIQUE_PENDING_WAKE_UNLOCK);
            entry.domainExpansionLearned = tag.m_128471_(TAG_DOMAIN_EXPANSION_LEARNED);
            entry.domainStudybookBoostUses = Math.max(0, tag.m_128451_(TAG_DOMAIN_STUDYBOOK_BOOST_USES));
            entry.innateDomainSessionActive = tag.m_128471_(TAG_INNATE_DOMAIN_SESSION_ACTIVE);
            entry.healthInitialized = tag.m_128471_(TAG_HEALTH_INITIALIZED);
            entry.healthCurrent = tag.m_128457_(TAG_HEALTH_CURRENT);
            entry.mimicryActive = tag.m_128471_(TAG_MIMICRY_ACTIVE);
            entry.seanceTechniqueLevel = tag.m_128441_(TAG_SEANCE_TECHNIQUE_LEVEL)
                    ? tag.m_128461_(TAG_SEANCE_TECHNIQUE_LEVEL)
                    : SeanceTechniqueLevel.UNLEARNED.name();
            entry.soulStudybookReadCount = Math.max(0, tag.m_128451_(TAG_SOUL_STUDYBOOK_READ_COUNT));
            // Clamped into 0 to 8 through clampUpgradeChance, so an edited or older value outside
            // that range is pulled back in.
            entry.barrierTechniqueUpgradeChance = clampUpgradeChance(tag.m_128451_(TAG_BARRIER_TECHNIQUE_UPGRADE_CHANCE));
            entry.seanceTechniqueUpgradeChance = clampUpgradeChance(tag.m_128451_(TAG_SEANCE_TECHNIQUE_UPGRADE_CHANCE));
            entry.strengthenTechniqueLevel = tag.m_128441_(TAG_STRENGTHEN_TECHNIQUE_LEVEL)
                    ? tag.m_128461_(TAG_STRENGTHEN_TECHNIQUE_LEVEL)
                    : StrengthenTechniqueLevel.UNLEARNED.name();
            entry.strengthenTechniqueUpgradeChance = clampUpgradeChance(tag.m_128451_(TAG_STRENGTHEN_TECHNIQUE_UPGRADE_CHANCE));
            entry.strengthenActive = tag.m_128471_(TAG_STRENGTHEN_ACTIVE);
            // Without the contains check a missing key would read as 0, which could not be told
            // apart from a real day 0; -1 keeps it distinct.
            entry.lastProcessedGameDay = tag.m_128441_(TAG_LAST_PROCESSED_GAME_DAY) ? tag.m_128454_(TAG_LAST_PROCESSED_GAME_DAY) : -1L;
            // Technique intel is a compound of name-to-count pairs; each count is clamped to at
            // least 0 and insertion order follows the stored keys.
            CompoundTag intelTag = tag.m_128469_(TAG_TECHNIQUE_INTEL);
            for (String key : intelTag.m_128431_()) {
                entry.techniqueIntel.put(key, Math.max(0, intelTag.m_128451_(key)));
            }
            entry.spPoints = Math.max(0, tag.m_128451_(TAG_SP_POINTS));
            entry.spSpentLiberation = Math.max(0, tag.m_128451_(TAG_SP_SPENT_LIBERATION));
            entry.spSpentRefresh = Math.max(0, tag.m_128451_(TAG_SP_SPENT_REFRESH));
            // Missing key gives the default 6; a stored 0 or negative becomes 1, so a stored 0
            // loads as 1.
            entry.spNodeQuality = tag.m_128441_(TAG_SP_NODE_QUALITY) ? Math.max(1, tag.m_128451_(TAG_SP_NODE_QUALITY)) : 6;
            entry.spLastGrantedTier = Math.max(0, tag.m_128451_(TAG_SP_LAST_GRANTED_TIER));
            // Both lists are read as compound elements; a key holding another element type reads
            // as an empty list, leaving the target empty.
            loadSpNodeList(tag.m_128437_(TAG_SP_LIT_NODES, 10), entry.spLitNodes);
            loadSpNodeList(tag.m_128437_(TAG_SP_OFFERS, 10), entry.spOffers);
            // 旧版已解锁节点列表：仅读取，不再使用
            tag.m_128437_(TAG_SP_UNLOCKED_NODES_LEGACY, 8);
            // Passing the stored id through byId and back to id stores whatever id byId resolves,
            // so the field always holds a value byId produced.
            entry.cursedEnergyTrait = tag.m_128441_(TAG_CURSED_ENERGY_TRAIT)
                    ? CursedEnergyTrait.byId(tag.m_128461_(TAG_CURSED_ENERGY_TRAIT)).id() : CursedEnergyTrait.NORMAL.id();
            // 复合 NBT 存完整实例；为空时回退到旧的字符串 id 列表
            ListTag seTagList = tag.m_128437_(TAG_SE_EQUIPPED, 10);
            // Reading the same key as a compound list yields an empty list when the save holds
            // strings, which is what sends older saves to the string branch.
            if (!seTagList.isEmpty()) {
                for (int i = 0; i < seTagList.size(); i++) {
                    CompoundTag seTag = seTagList.m_128728_(i);
                    String rawId = seTag.m_128461_("id");
                    // Entries without an id are skipped; a repeated id overwrites the earlier one
                    // in the map, so the last entry with that id wins.
                    if (rawId != null && !rawId.isBlank()) {
                        entry.seEquipped.put(rawId, SeEquippedEntry.fromTag(seTag, entry.cursedEnergyTrait));
                    }
                }
            } else {
                // Older saves kept only ids, so each gets a fresh entry built from the current
                // trait and null for its other argument.
                ListTag legacyList = tag.m_128437_(TAG_SE_EQUIPPED, 8);
                for (int i = 0; i < legacyList.size(); i++) {
                    String rawId = legacyList.m_128778_(i);
                    if (rawId != null && !rawId.isBlank()) {
                        entry.seEquipped.put(rawId, new SeEquippedEntry(entry.cursedEnergyTrait, null));
                    }
                }
            }
            entry.physicalPowerBonus = Math.max(0, tag.m_128451_(TAG_PHYSICAL_POWER_BONUS));
            entry.techniquePowerBonus = Math.max(0, tag.m_128451_(TAG_TECHNIQUE_POWER_BONUS));
            entry.brainDamage = Math.max(0, tag.m_128451_(TAG_BRAIN_DAMAGE));
            entry.domainExpandsToday = Math.max(0, tag.m_128451_(TAG_DOMAIN_EXPANDS_TODAY));
            entry.domainExpandCountDay = tag.m_128441_(TAG_DOMAIN_EXPAND_COUNT_DAY) ? tag.m_128454_(TAG_DOMAIN_EXPAND_COUNT_DAY) : -1L;
            entry.domainGauge = Math.max(0, tag.m_128451_(TAG_DOMAIN_GAUGE));
            entry.meltdownRepairsToday = Math.max(0, tag.m_128451_(TAG_MELTDOWN_REPAIRS_TODAY));
            entry.meltdownRepairCountDay = tag.m_128441_(TAG_MELTDOWN_REPAIR_COUNT_DAY)
                    ? tag.m_128454_(TAG_MELTDOWN_REPAIR_COUNT_DAY) : -1L;
            entry.meltdownRepairLearned = tag.m_128471_(TAG_MELTDOWN_REPAIR_LEARNED);
            entry.mainQuestBootstrapped = tag.m_128471_(TAG_MAIN_QUEST_BOOTSTRAPPED);
            // Clearing first keeps the set matching only what is in this tag, even though a new
            // entry starts empty.
            entry.completedMainQuests.clear();
            // The type check guards against the key holding something other than a list; blank ids
            // are skipped and duplicates collapse in the set.
            if (tag.m_128425_(TAG_COMPLETED_MAIN_QUESTS, 9)) {
                ListTag done = tag.m_128437_(TAG_COMPLETED_MAIN_QUESTS, 8);
                for (int i = 0; i < done.size(); i++) {
                    String id = done.m_128778_(i);
                    if (id != null && !id.isBlank()) {
                        entry.completedMainQuests.add(id);
                    }
                }
            }
            entry.trackedMainQuest = tag.m_128461_(TAG_TRACKED_MAIN_QUEST);
            entry.main11IntroDone = tag.m_128471_(TAG_MAIN_11_INTRO_DONE);
            entry.main11TalkDone = tag.m_128471_(TAG_MAIN_11_TALK_DONE);
            entry.main11Kitted = tag.m_128471_(TAG_MAIN_11_KITTED);
            // Positions are stored as small compounds with x, y and z ints; the compound type
            // check leaves the field null when the key is missing or of another type.
            if (tag.m_128425_(TAG_MAIN_11_CABIN, 10)) {
                CompoundTag cabin = tag.m_128469_(TAG_MAIN_11_CABIN);
                entry.main11CabinPos = new BlockPos(cabin.m_128451_("x"), cabin.m_128451_("y"), cabin.m_128451_("z"));
            }
            if (tag.m_128425_(TAG_NARRATIVE_VILLAGE, 10)) {
                CompoundTag village = tag.m_128469_(TAG_NARRATIVE_VILLAGE);
                entry.narrativeVillagePos = new BlockPos(village.m_128451_("x"), village.m_128451_("y"), village.m_128451_("z"));
            }
            entry.main12AmbushStarted = tag.m_128471_(TAG_MAIN_12_AMBUSH_STARTED);
            if (tag.m_128425_(TAG_MAIN_12_AMBUSH_ORIGIN, 10)) {
                CompoundTag ambush = tag.m_128469_(TAG_MAIN_12_AMBUSH_ORIGIN);
                entry.main12AmbushOrigin = new BlockPos(ambush.m_128451_("x"), ambush.m_128451_("y"), ambush.m_128451_("z"));
            }
            entry.main12DecorPlaced = tag.m_128471_(TAG_MAIN_12_DECOR_PLACED);
            entry.main12HealthLocked = tag.m_128471_(TAG_MAIN_12_HEALTH_LOCKED);
            entry.main13PerformanceDone = tag.m_128471_(TAG_MAIN_13_PERFORMANCE_DONE);
            entry.innateTalentId = tag.m_128461_(TAG_INNATE_TALENT_ID);
            entry.innateTalentSource = tag.m_128461_(TAG_INNATE_TALENT_SOURCE);
            entry.techniqueAtkObjMode = tag.m_128461_(TAG_TECHNIQUE_ATK_OBJ_MODE);
            entry.techniqueAtkObjIds.clear();
            // Ids are stored as strings; a blank string is skipped and one that UUID.fromString
            // rejects is dropped by the catch, so one bad id does not stop the rest from loading.
            if (tag.m_128425_(TAG_TECHNIQUE_ATK_OBJ_IDS, 9)) {
                ListTag ids = tag.m_128437_(TAG_TECHNIQUE_ATK_OBJ_IDS, 8);
                for (int i = 0; i < ids.size(); i++) {
                    String raw = ids.m_128778_(i);
                    if (raw != null && !raw.isBlank()) {
                        // UUID.fromString throws IllegalArgumentException on a malformed string,
                        // which the empty catch turns into skipping that element.
                        try {
                            entry.techniqueAtkObjIds.add(java.util.UUID.fromString(raw));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
            return entry;
        }

        /**
         * Writes every field into a new compound under the same keys load reads, applying the same
         * clamps so values that load would correct are corrected before they are stored.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_(TAG_CURSED_ENERGY_INITIALIZED, cursedEnergyInitialized);
            tag.m_128405_(TAG_CURSED_ENERGY_BASE_MAX, cursedEnergyBaseMax);
            tag.m_128405_(TAG_CURSED_ENERGY_CURRENT, cursedEnergyCurrent);
            tag.m_128405_(TAG_CURSE_GRADE_EXPERIENCE, curseGradeExperience);
            tag.m_128379_(TAG_REVERSE_TECHNIQUE_LEARNED, reverseTechniqueLearned);
            // Negative in-memory counts are written as 0, so load and save agree on the range.
            tag.m_128405_(TAG_REVERSE_STUDYBOOK_BOOST_USES, Math.max(0, reverseStudybookBoostUses));
            // Null strings are written as the same defaults the fields start with, so a null set
            // elsewhere never reaches the tag.
            tag.m_128359_(TAG_FACTION_ID, factionId == null ? "" : factionId);
            tag.m_128359_(TAG_INNATE_TECHNIQUE, innateTechnique == null ? "none" : innateTechnique);
            tag.m_128359_(TAG_BARRIER_TECHNIQUE_LEVEL, barrierTechniqueLevel == null ? BarrierTechniqueLevel.UNLEARNED.name() : barrierTechniqueLevel);
            tag.m_128405_(TAG_BARRIER_STUDYBOOK_READ_COUNT, Math.max(0, barrierStudybookReadCount));
            tag.m_128379_(TAG_BARRIER_TECHNIQUE_PENDING_WAKE_UNLOCK, barrierTechniquePendingWakeUnlock);
            tag.m_128379_(TAG_DOMAIN_EXPANSION_LEARNED, domainExpansionLearned);
            tag.m_128405_(TAG_DOMAIN_STUDYBOOK_BOOST_USES, Math.max(0, domainStudybookBoostUses));
            tag.m_128379_(TAG_INNATE_DOMAIN_SESSION_ACTIVE, innateDomainSessionActive);
            tag.m_128379_(TAG_HEALTH_INITIALIZED, healthInitialized);
            tag.m_128350_(TAG_HEALTH_CURRENT, healthCurrent);
            tag.m_128379_(TAG_MIMICRY_ACTIVE, mimicryActive);
            tag.m_128359_(TAG_SEANCE_TECHNIQUE_LEVEL, seanceTechniqueLevel == null ? SeanceTechniqueLevel.UNLEARNED.name() : seanceTechniqueLevel);
            tag.m_128405_(TAG_SOUL_STUDYBOOK_READ_COUNT, Math.max(0, soulStudybookReadCount));
            // Out-of-range chances are written already clamped to 0 to 8; for example 11 is saved
            // as 8.
            tag.m_128405_(TAG_BARRIER_TECHNIQUE_UPGRADE_CHANCE, clampUpgradeChance(barrierTechniqueUpgradeChance));
            tag.m_128405_(TAG_SEANCE_TECHNIQUE_UPGRADE_CHANCE, clampUpgradeChance(seanceTechniqueUpgradeChance));
            tag.m_128359_(TAG_STRENGTHEN_TECHNIQUE_LEVEL, strengthenTechniqueLevel == null ? StrengthenTechniqueLevel.UNLEARNED.name() : strengthenTechniqueLevel);
            tag.m_128405_(TAG_STRENGTHEN_TECHNIQUE_UPGRADE_CHANCE, clampUpgradeChance(strengthenTechniqueUpgradeChance));
            tag.m_128379_(TAG_STRENGTHEN_ACTIVE, strengthenActive);
            // Written even when it is -1, so load's contains check finds the key and restores -1
            // exactly.
            tag.m_128356_(TAG_LAST_PROCESSED_GAME_DAY, lastProcessedGameDay);
            CompoundTag intelTag = new CompoundTag();
            for (Map.Entry<String, Integer> entry : techniqueIntel.entrySet()) {
                intelTag.m_128405_(entry.getKey(), Math.max(0, entry.getValue()));
            }
            tag.m_128365_(TAG_TECHNIQUE_INTEL, intelTag);
            tag.m_128405_(TAG_SP_POINTS, Math.max(0, spPoints));
            tag.m_128405_(TAG_SP_SPENT_LIBERATION, Math.max(0, spSpentLiberation));
            tag.m_128405_(TAG_SP_SPENT_REFRESH, Math.max(0, spSpentRefresh));
            tag.m_128405_(TAG_SP_NODE_QUALITY, Math.max(1, spNodeQuality));
            tag.m_128405_(TAG_SP_LAST_GRANTED_TIER, Math.max(0, spLastGrantedTier));
            // Lists are written through saveSpNodeList, which skips null instances, so the saved
            // list can be shorter than the in-memory one.
            tag.m_128365_(TAG_SP_LIT_NODES, saveSpNodeList(spLitNodes));
            tag.m_128365_(TAG_SP_OFFERS, saveSpNodeList(spOffers));
            tag.m_128359_(TAG_CURSED_ENERGY_TRAIT, cursedEnergyTrait == null ? CursedEnergyTrait.NORMAL.id() : cursedEnergyTrait);
            ListTag seTagList = new ListTag();
            // Only entries with a non-blank id and a non-null value are written, and each carries
            // its own id inside its compound, which load reads back as the map key.
            for (Map.Entry<String, SeEquippedEntry> seEntry : seEquipped.entrySet()) {
                String rawId = seEntry.getKey();
                if (rawId != null && !rawId.isBlank() && seEntry.getValue() != null) {
                    seTagList.add(seEntry.getValue().toTag(rawId));
                }
            }
            tag.m_128365_(TAG_SE_EQUIPPED, seTagList);
            tag.m_128405_(TAG_PHYSICAL_POWER_BONUS, Math.max(0, physicalPowerBonus));
            tag.m_128405_(TAG_TECHNIQUE_POWER_BONUS, Math.max(0, techniquePowerBonus));
            tag.m_128405_(TAG_BRAIN_DAMAGE, Math.max(0, brainDamage));
            tag.m_128405_(TAG_DOMAIN_EXPANDS_TODAY, Math.max(0, domainExpandsToday));
            tag.m_128356_(TAG_DOMAIN_EXPAND_COUNT_DAY, domainExpandCountDay);
            tag.m_128405_(TAG_DOMAIN_GAUGE, Math.max(0, domainGauge));
            tag.m_128405_(TAG_MELTDOWN_REPAIRS_TODAY, Math.max(0, meltdownRepairsToday));
            tag.m_128356_(TAG_MELTDOWN_REPAIR_COUNT_DAY, meltdownRepairCountDay);
            tag.m_128379_(TAG_MELTDOWN_REPAIR_LEARNED, meltdownRepairLearned);
            tag.m_128379_(TAG_MAIN_QUEST_BOOTSTRAPPED, mainQuestBootstrapped);
            // Written as a list of string tags in set order; blank or null ids are left out,
            // matching what load would skip.
            ListTag done = new ListTag();
            for (String id : completedMainQuests) {
                if (id != null && !id.isBlank()) {
                    done.add(net.minecraft.nbt.StringTag.m_129297_(id));
                }
            }
            tag.m_128365_(TAG_COMPLETED_MAIN_QUESTS, done);
            tag.m_128359_(TAG_TRACKED_MAIN_QUEST, trackedMainQuest == null ? "" : trackedMainQuest);
            tag.m_128379_(TAG_MAIN_11_INTRO_DONE, main11IntroDone);
            tag.m_128379_(TAG_MAIN_11_TALK_DONE, main11TalkDone);
            tag.m_128379_(TAG_MAIN_11_KITTED, main11Kitted);
            // Writing the compound only for a non-null position is what lets load tell an unset
            // position from one at 0, 0, 0.
            if (main11CabinPos != null) {
                CompoundTag cabin = new CompoundTag();
                cabin.m_128405_("x", main11CabinPos.m_123341_());
                cabin.m_128405_("y", main11CabinPos.m_123342_());
                cabin.m_128405_("z", main11CabinPos.m_123343_());
                tag.m_128365_(TAG_MAIN_11_CABIN, cabin);
            }
            if (narrativeVillagePos != null) {
                CompoundTag village = new CompoundTag();
                village.m_128405_("x", narrativeVillagePos.m_123341_());
                village.m_128405_("y", narrativeVillagePos.m_123342_());
                village.m_128405_("z", narrativeVillagePos.m_123343_());
                tag.m_128365_(TAG_NARRATIVE_VILLAGE, village);
            }
            tag.m_128379_(TAG_MAIN_12_AMBUSH_STARTED, main12AmbushStarted);
            if (main12AmbushOrigin != null) {
                CompoundTag ambush = new CompoundTag();
                ambush.m_128405_("x", main12AmbushOrigin.m_123341_());
                ambush.m_128405_("y", main12AmbushOrigin.m_123342_());
                ambush.m_128405_("z", main12AmbushOrigin.m_123343_());
                tag.m_128365_(TAG_MAIN_12_AMBUSH_ORIGIN, ambush);
            }
            tag.m_128379_(TAG_MAIN_12_DECOR_PLACED, main12DecorPlaced);
            tag.m_128379_(TAG_MAIN_12_HEALTH_LOCKED, main12HealthLocked);
            tag.m_128379_(TAG_MAIN_13_PERFORMANCE_DONE, main13PerformanceDone);
            tag.m_128359_(TAG_INNATE_TALENT_ID, innateTalentId == null ? "" : innateTalentId);
            tag.m_128359_(TAG_INNATE_TALENT_SOURCE, innateTalentSource == null ? "" : innateTalentSource);
            tag.m_128359_(TAG_TECHNIQUE_ATK_OBJ_MODE, techniqueAtkObjMode == null ? "" : techniqueAtkObjMode);
            // UUIDs are written as their string form so load can parse them back with
            // UUID.fromString; null elements are skipped.
            ListTag atkIds = new ListTag();
            for (java.util.UUID id : techniqueAtkObjIds) {
                if (id != null) {
                    atkIds.add(net.minecraft.nbt.StringTag.m_129297_(id.toString()));
                }
            }
            tag.m_128365_(TAG_TECHNIQUE_ATK_OBJ_IDS, atkIds);
            return tag;
        }

        /**
         * Clears the target first and keeps only instances SpNodeInstance.load returns non-null,
         * so elements it rejects are dropped and the rest keep their order.
         */
        private static void loadSpNodeList(ListTag list, List<SpNodeInstance> target) {
            target.clear();
            for (int i = 0; i < list.size(); i++) {
                // Each element is read as a compound; a list of another element type would have
                // come back empty from the caller's read.
                SpNodeInstance inst = SpNodeInstance.load(list.m_128728_(i));
                if (inst != null) {
                    target.add(inst);
                }
            }
        }

        /**
         * Builds a new list tag from each non-null instance's save output, in list order.
         */
        private static ListTag saveSpNodeList(List<SpNodeInstance> list) {
            ListTag out = new ListTag();
            for (SpNodeInstance inst : list) {
                if (inst != null) {
                    out.add(inst.save());
                }
            }
            return out;
        }

        /**
         * Bounds a chance to 0 through 8 on both load and save; for example -5 becomes 0 and 12
         * becomes 8, while 5 passes through unchanged.
         */
        private static int clampUpgradeChance(int value) {
            return Math.max(0, Math.min(8, value));
        }
    }
}
