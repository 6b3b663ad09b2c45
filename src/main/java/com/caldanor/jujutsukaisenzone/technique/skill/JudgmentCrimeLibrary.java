/*
 * Supplies the crimes a judgment accuses a defendant of and scores each with a death-sentence
 * bonus percentage. A crime is usually drawn from a fixed list of 28 two-language entries and
 * dressed with a random fake time and position. For a player it is sometimes taken from that
 * player's own crime records instead. The bonus comes from scanning the Chinese text for keywords
 * in a separate table and keeping the highest match.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public final class JudgmentCrimeLibrary {

    /**
     * A crime as a Chinese and English text pair. For real and fake records, each text is a whole
     * formatted line, not a bare crime name.
     */
    public record CrimeEntry(String chinese, String english) {
        public Component toChatMessage() {
            // Crime label in gold, Chinese text in yellow, a gray slash, then the English text in
            // white.
            return Component.m_237113_("罪名：").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(chinese).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(english).m_130940_(ChatFormatting.WHITE));
        }

        /**
         * Scores only the Chinese text, by keyword containment, so a formatted line still scores
         * when it contains a listed crime name.
         */
        public double deathSentenceBonusPercent() {
            return JudgmentCrimeLibrary.getDeathSentenceBonusPercent(chinese);
        }
    }

    /**
     * Writes into the bonus map, so it can only run after the map field below is initialised.
     */
    private static void putDeathBonus(String crimeKeyword, double bonusPercent) {
        DEATH_SENTENCE_BONUS_BY_CRIME.put(crimeKeyword, bonusPercent);
    }

    /**
     * Maps each keyword to its bonus percent. The field must stay above the static block: static
     * initialisers run in source order, and putDeathBonus would otherwise hit a null map.
     * Insertion order does not change results, because lookups take the maximum.
     */
    private static final Map<String, Double> DEATH_SENTENCE_BONUS_BY_CRIME = new LinkedHashMap<>();

    static {
        // Sixteen keywords. A crime in the list below with no keyword here, such as Greed, scores
        // 0.
        putDeathBonus("虐杀无辜", 40.0);
        putDeathBonus("劫掠村庄", 35.0);
        putDeathBonus("纵火", 35.0);
        putDeathBonus("引爆TNT或末地水晶", 35.0);
        putDeathBonus("故意伤害", 30.0);
        putDeathBonus("非法拘禁", 25.0);
        putDeathBonus("亵渎术式", 25.0);
        putDeathBonus("击杀中立及好生物", 20.0);
        putDeathBonus("恶意破坏", 20.0);
        putDeathBonus("聚众闹事", 20.0);
        putDeathBonus("私藏咒物", 15.0);
        putDeathBonus("破坏遗迹", 15.0);
        putDeathBonus("教唆", 10.0);
        putDeathBonus("伪造证词", 10.0);
        putDeathBonus("走私禁品", 10.0);
        putDeathBonus("盗取宝箱", 10.0);
    }

    /**
     * Immutable, 28 entries, each equally likely in pickRandom.
     */
    private static final List<CrimeEntry> CRIMES = List.of(
            new CrimeEntry("劫掠村庄", "Raiding Villages"),
            new CrimeEntry("虐杀无辜", "Slaughtering Innocents"),
            new CrimeEntry("盗取宝箱", "Stealing from Chests"),
            new CrimeEntry("教唆", "Incitement"),
            new CrimeEntry("贪婪", "Greed"),
            new CrimeEntry("故意伤害", "Intentional Harm"),
            new CrimeEntry("破坏遗迹", "Desecrating Ruins"),
            new CrimeEntry("私藏咒物", "Hoarding Cursed Relics"),
            new CrimeEntry("伪造证词", "Perjury"),
            new CrimeEntry("聚众闹事", "Inciting a Riot"),
            new CrimeEntry("纵火", "Arson"),
            new CrimeEntry("亵渎术式", "Blasphemy against Technique"),
            new CrimeEntry("私猎禁兽", "Poaching Forbidden Beasts"),
            new CrimeEntry("走私禁品", "Smuggling Contraband"),
            new CrimeEntry("非法拘禁", "Unlawful Imprisonment"),
            new CrimeEntry("恶意破坏", "Malicious Destruction"),
            new CrimeEntry("见死不救", "Willful Neglect"),
            new CrimeEntry("击杀中立及好生物", "Killing Neutral and Friendly Creatures"),
            new CrimeEntry("盗伐林木", "Illegal Logging"),
            new CrimeEntry("非法采矿", "Illegal Mining"),
            new CrimeEntry("盗窃 / 侵占", "Theft / Misappropriation"),
            new CrimeEntry("引爆TNT或末地水晶", "Detonating TNT or End Crystals"),
            new CrimeEntry("食用怪物掉落物", "Consuming Monster Drops"),
            new CrimeEntry("合成武器", "Crafting Weapons"),
            new CrimeEntry("附魔武器", "Enchanting Weapons"),
            new CrimeEntry("购买武器", "Purchasing Weapons"),
            new CrimeEntry("进入下界", "Entering the Nether"),
            new CrimeEntry("进入末地", "Entering the End")
    );

    private JudgmentCrimeLibrary() {
    }

    public static CrimeEntry pickRandom(RandomSource random) {
        return CRIMES.get(random.m_188503_(CRIMES.size()));
    }

    public static CrimeEntry pickForDefendant(LivingEntity defendant, RandomSource random) {
        // A non-player always gets a fabricated crime and draws no boolean. A player uses a real
        // record only when the boolean is true and records exist; otherwise the fake path runs.
        if (defendant instanceof ServerPlayer player && random.m_188499_()) {
            List<PlayerCrimeRecordData.Record> records = PlayerCrimeRecordData.getAllRecordsFlat(player);
            if (!records.isEmpty()) {
                PlayerCrimeRecordData.Record record = records.get(random.m_188503_(records.size()));
                // The record's formatted lines become the texts, so the bonus scan runs on them.
                return new CrimeEntry(record.formatLine(), record.formatEnglishLine());
            }
        }
        return pickRandomWithFakeRecord(random);
    }

    private static CrimeEntry pickRandomWithFakeRecord(RandomSource random) {
        // Draws the crime, then the time of day, then the position, all from the same random
        // source.
        CrimeEntry base = pickRandom(random);
        PlayerCrimeRecordData.TimeOfDay timeOfDay = PlayerCrimeRecordData.TimeOfDay.pickRandom(random);
        BlockPos position = PlayerCrimeRecordData.randomFakePosition(random);
        return new CrimeEntry(
                PlayerCrimeRecordData.formatAccusationLine(timeOfDay, position, base.chinese()),
                PlayerCrimeRecordData.formatAccusationEnglishLine(timeOfDay, position, base.english())
        );
    }

    public static void announceAccusation(ServerPlayer caster, LivingEntity target, CrimeEntry crime) {
        Component message = accusationMessage(crime);
        caster.m_213846_(message);
        // Same delivery rule as verdicts: a player target that is not the caster gets a second
        // copy.
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    public static Component accusationMessage(CrimeEntry crime) {
        return Component.m_237113_("【指控】审判者指控：").m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(crime.chinese()).m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(crime.english()).m_130940_(ChatFormatting.WHITE));
    }

    /** 随机抽一条带伪造时间与地点的罪名，只发送给施法者本人。 */
    public static void announceRandomCrime(ServerPlayer caster) {
        // Uses the caster's own random source and the crime-label layout of toChatMessage rather
        // than the accusation layout.
        caster.m_213846_(pickRandomWithFakeRecord(caster.m_217043_()).toChatMessage());
    }

    public static double getDeathSentenceBonusPercent(String accusationChinese) {
        // Null or blank text scores 0.
        if (accusationChinese == null || accusationChinese.isBlank()) {
            return 0.0;
        }

        // Bonuses do not add up. A text containing both the Arson (35) and Incitement (10)
        // keywords scores 35, and one with no keyword scores 0.
        double best = 0.0;
        for (Map.Entry<String, Double> entry : DEATH_SENTENCE_BONUS_BY_CRIME.entrySet()) {
            if (accusationChinese.contains(entry.getKey())) {
                best = Math.max(best, entry.getValue());
            }
        }
        return best;
    }

    public static double getDeathSentenceBonusPercent(CrimeEntry crime) {
        // A null crime scores 0 instead of failing.
        return crime == null ? 0.0 : crime.deathSentenceBonusPercent();
    }
}
