/*
 * Keeps a per-player log of crimes in the player's persistent data, grouped by category and capped
 * at three entries per category, with the oldest entry dropped first. addRecord writes entries,
 * and getAllRecords reads them back in category declaration order. The flat list and the display
 * lines are both built on getAllRecords. Record turns each entry into and out of a compound tag.
 * TimeOfDay sorts a day time into three buckets, and randomFakePosition and pickRandom supply
 * random times and places for accusation lines.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class PlayerCrimeRecordData {
    /**
     * Key of one compound under which each category keeps its own list, keyed by the category's
     * id.
     */
    private static final String TAG_ROOT = "jujutsukaisenzone_crime_records";
    /**
     * Cap checked before each append, so a category never holds more than this many entries after
     * addRecord.
     */
    private static final int MAX_RECORDS_PER_CATEGORY = 3;

    private PlayerCrimeRecordData() {
    }

    /**
     * The id is the storage key for a category's list, so renaming an id orphans records already
     * saved under the old one.
     */
    public enum Category {
        NEUTRAL_KILL("neutral_kill", "\u51fb\u6740\u4e2d\u7acb\u53ca\u597d\u751f\u7269"),
        JUDGMENT_TECHNIQUE("judgment_technique", "\u88ab\u5ba1\u5224\u672f\u5f0f\u5ba1\u5224"),
        ILLEGAL_LOGGING("illegal_logging", "\u76d7\u4f10\u6797\u6728"),
        ILLEGAL_MINING("illegal_mining", "\u975e\u6cd5\u91c7\u77ff"),
        THEFT("theft", PlayerChestTheftData.CRIME_DESCRIPTION),
        PUBLIC_SAFETY("public_safety", "\u5371\u5bb3\u516c\u5171\u5b89\u5168"),
        CORPSE_DESECRATION("corpse_desecration", "\u4fae\u8fb1\u5c38\u4f53"),
        DANGEROUS_WEAPON("dangerous_weapon", "\u975e\u6cd5\u5236\u9020\u3001\u4e70\u5356\u5371\u9669\u5668\u5177"),
        ILLEGAL_BORDER_CROSSING("illegal_border_crossing", "\u975e\u6cd5\u7a7f\u8d8a\u8fb9\u5883");

        private final String id;
        private final String displayName;

        Category(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String id() {
            return id;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * An id that matches no category, including null (equals returns false), resolves to
         * JUDGMENT_TECHNIQUE instead of failing.
         */
        static Category fromId(String id) {
            for (Category category : values()) {
                if (category.id.equals(id)) {
                    return category;
                }
            }
            return JUDGMENT_TECHNIQUE;
        }
    }

    public enum TimeOfDay {
        MORNING("\u65e9"),
        NOON("\u4e2d"),
        EVENING("\u665a");

        private final String label;

        TimeOfDay(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /**
         * floorMod keeps even negative input in 0..23999, so 30000 becomes 6000 (MORNING), and
         * -1000 becomes 23000 (EVENING).
         */
        static TimeOfDay fromDayTime(long dayTime) {
            long time = Math.floorMod(dayTime, 24000L);
            if (time < 8000L) {
                return MORNING;
            }
            if (time < 16000L) {
                return NOON;
            }
            return EVENING;
        }

        public String englishLabel() {
            return switch (this) {
                case MORNING -> "Morning";
                case NOON -> "Noon";
                case EVENING -> "Evening";
            };
        }

        /**
         * Each of the three values is chosen by its index, so adding a constant changes the odds.
         */
        public static TimeOfDay pickRandom(RandomSource random) {
            TimeOfDay[] values = values();
            return values[random.m_188503_(values.length)];
        }
    }

    public record Record(TimeOfDay timeOfDay, BlockPos position, String description) {
        private static final String TAG_TIME = "time";
        private static final String TAG_X = "x";
        private static final String TAG_Y = "y";
        private static final String TAG_Z = "z";
        private static final String TAG_DESC = "desc";

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_(TAG_TIME, timeOfDay.name());
            tag.m_128405_(TAG_X, position.m_123341_());
            tag.m_128405_(TAG_Y, position.m_123342_());
            tag.m_128405_(TAG_Z, position.m_123343_());
            tag.m_128359_(TAG_DESC, description);
            return tag;
        }

        /**
         * A stored time name that matches no constant, such as an empty string, falls back to
         * MORNING instead of throwing.
         */
        static Record load(CompoundTag tag) {
            TimeOfDay timeOfDay;
            try {
                timeOfDay = TimeOfDay.valueOf(tag.m_128461_(TAG_TIME));
            } catch (IllegalArgumentException ignored) {
                timeOfDay = TimeOfDay.MORNING;
            }
            BlockPos pos = new BlockPos(
                    tag.m_128451_(TAG_X),
                    tag.m_128451_(TAG_Y),
                    tag.m_128451_(TAG_Z)
            );
            String description = tag.m_128461_(TAG_DESC);
            return new Record(timeOfDay, pos, description);
        }

        public String formatLine() {
            return formatAccusationLine(timeOfDay, position, description);
        }

        public String formatEnglishLine() {
            return formatAccusationEnglishLine(timeOfDay, position, description);
        }
    }

    /**
     * Produces the label, then the coordinates in parentheses, then the description, e.g. label +
     * " (10, 64, -5) " + description.
     */
    public static String formatAccusationLine(TimeOfDay timeOfDay, BlockPos position, String description) {
        return timeOfDay.label() + " (" + position.m_123341_() + ", " + position.m_123342_() + ", " + position.m_123343_() + ") " + description;
    }

    public static String formatAccusationEnglishLine(TimeOfDay timeOfDay, BlockPos position, String description) {
        return timeOfDay.englishLabel() + " (" + position.m_123341_() + ", " + position.m_123342_() + ", " + position.m_123343_() + ") " + description;
    }

    /**
     * If each random call returns a value below its bound, X and Z range from -3000 to 3000 and Y
     * ranges from 60 to 120.
     */
    public static BlockPos randomFakePosition(RandomSource random) {
        return new BlockPos(
                random.m_188503_(6001) - 3000,
                60 + random.m_188503_(61),
                random.m_188503_(6001) - 3000
        );
    }

    public static void addRecord(ServerPlayer player, Category category, long dayTime, BlockPos position, String description) {
        // Invalid input is dropped silently, so blank descriptions never reach storage.
        if (category == null || position == null || description == null || description.isBlank()) {
            return;
        }

        CompoundTag root = player.getPersistentData().m_128469_(TAG_ROOT);
        // 10 = 复合标签类型
        ListTag recordsTag = root.m_128437_(category.id, 10);

        // Trims to below the cap before the append. A full list [a, b, c] loses a and becomes [b,
        // c, d] after d is added.
        while (recordsTag.size() >= MAX_RECORDS_PER_CATEGORY) {
            recordsTag.remove(0);
        }

        recordsTag.add(new Record(TimeOfDay.fromDayTime(dayTime), position, description).save());
        // Both the list and the root are written back, so the change is stored whichever way the
        // earlier reads returned them.
        root.m_128365_(category.id, recordsTag);
        player.getPersistentData().m_128365_(TAG_ROOT, root);
    }

    public static Map<Category, List<Record>> getAllRecords(ServerPlayer player) {
        Map<Category, List<Record>> result = new LinkedHashMap<>();
        CompoundTag root = player.getPersistentData().m_128469_(TAG_ROOT);

        // The LinkedHashMap keeps enum declaration order, and categories without entries are left
        // out of the result.
        for (Category category : Category.values()) {
            ListTag recordsTag = root.m_128437_(category.id, 10);
            if (recordsTag.isEmpty()) {
                continue;
            }

            List<Record> records = new ArrayList<>(recordsTag.size());
            for (Tag tag : recordsTag) {
                // Entries that are not compounds are skipped. A category left with no readable
                // entries is omitted, as if it were empty.
                if (tag instanceof CompoundTag compoundTag) {
                    records.add(Record.load(compoundTag));
                }
            }
            if (!records.isEmpty()) {
                result.put(category, records);
            }
        }

        return result;
    }

    /**
     * Order is category order, then oldest to newest within each category, as addRecord appends at
     * the end.
     */
    public static List<Record> getAllRecordsFlat(ServerPlayer player) {
        List<Record> allRecords = new ArrayList<>();
        for (List<Record> records : getAllRecords(player).values()) {
            allRecords.addAll(records);
        }
        return allRecords;
    }

    /**
     * Adds nothing when there are no records. Otherwise it adds a header, then for each category a
     * line with its display name and count, followed by each record indented two spaces.
     */
    public static void appendDisplayLines(ServerPlayer subject, List<Component> lines) {
        Map<Category, List<Record>> recordsByCategory = getAllRecords(subject);
        if (recordsByCategory.isEmpty()) {
            return;
        }

        lines.add(Component.m_237113_("--- \u7f6a\u884c\u8bb0\u5f55 ---"));
        for (Map.Entry<Category, List<Record>> entry : recordsByCategory.entrySet()) {
            Category category = entry.getKey();
            List<Record> records = entry.getValue();
            lines.add(Component.m_237113_(category.displayName() + "\uff0c" + records.size() + "\u6761\u8bb0\u5f55\u5728\u6848"));
            for (Record record : records) {
                lines.add(Component.m_237113_("  " + record.formatLine()));
            }
        }
    }
}
