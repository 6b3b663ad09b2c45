package com.caldanor.jujutsukaisenzone.technique.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.said;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerRatioBreakData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Techniques whose hits go through the world's rules: a thrown projectile, falling blocks. */
class TechniqueHitTest {
    private static final Pattern GAUGE = Pattern.compile("领域量表: (\\d+)/");

    @BeforeAll
    static void sorcerer() {
        TestGame.run("/jjkz faction sorcerer", "battle on");
    }

    /** The gavel flies, hits, and its hit charges the domain gauge; its cooldown runs out so it can be thrown again. */
    @Test
    void theGavelThrownTwiceHitsACurseSpiritBothTimes() {
        Grade3CurseSpiritAEntity target = bindFacing("trial_technique", -15.5).get(0);
        int gauge = gauge();
        TestGame.run("give jujutsukaisenzone:sm_gavel_weapon", "use", "tick 20");
        float afterFirst = target.m_21223_();
        int gaugeAfterFirst = gauge();
        TestGame.run("give jujutsukaisenzone:sm_gavel_weapon", "use", "tick 20");
        assertTrue(afterFirst < target.m_21233_(), "first hit, health " + afterFirst);
        assertTrue(target.m_21223_() < afterFirst, "second hit, health " + target.m_21223_());
        assertTrue(gauge < gaugeAfterFirst && gaugeAfterFirst < gauge(), gauge + " " + gaugeAfterFirst + " " + gauge());
    }

    /**
     * The debris is thrown up out of the ground in front of the caster and falls back: curse spirits
     * standing there are hurt when one lands on them from high enough (how high each flies is random,
     * so it may take a few casts).
     */
    @Test
    void ratioCollapseDebrisFallsAndHurtsWhatItLandsOn() {
        double x = 10.5;
        bindFacing("ratio_technique", x);
        ServerPlayer player = TestGame.player();
        for (int dx = -2; dx <= 2; dx++) {
            for (int z = 1; z <= 4; z++) {
                if (dx != 0 || z != 4) TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a " + (x + dx) + " -60 " + (z + 0.5));
            }
        }
        List<Grade3CurseSpiritAEntity> targets = player.m_284548_().m_45976_(Grade3CurseSpiritAEntity.class, player.m_20191_().m_82400_(8.0));
        TestGame.run("look " + x + " -61 3.5");
        for (int cast = 0; cast < 60 && targets.stream().allMatch(t -> t.m_21223_() == t.m_21233_()); cast++) {
            player.getPersistentData().m_128473_("jujutsukaisenzone_ratio_cooldown_slot_4");
            PlayerRatioBreakData.add(player, RatioCollapseLogic.MAX_BREAKS_CONSUMED);
            TechniqueSkillSetRegistry.useSkillSlot(player, 4);
            TestGame.run("tick 40");
        }
        assertTrue(targets.stream().anyMatch(t -> t.m_21223_() < t.m_21233_()));
    }

    /** Only the block under the caster is in reach: it is base debris, free, so every break held is kept. */
    @Test
    void ratioCollapseLaunchingOnlyBaseDebrisKeepsTheBreaks() {
        bindFacing("ratio_technique", 20.5);
        ServerPlayer player = TestGame.player();
        player.getPersistentData().m_128473_("jujutsukaisenzone_ratio_cooldown_slot_4");
        PlayerRatioBreakData.set(player, 5);
        TestGame.run("tp 20.5 -60 -18.5", "look 20.5 -40 -18.5");
        String printed = said(() -> TechniqueSkillSetRegistry.useSkillSlot(player, 4));
        assertTrue(printed.contains("瓦落瓦落 ×1"), printed);
        assertEquals(5, PlayerRatioBreakData.get(player));
    }

    private static int gauge() {
        Matcher m = GAUGE.matcher(TestGame.run("/jjkz data"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Binds the technique and faces a fresh grade 3 curse spirit 4 blocks away. */
    private static List<Grade3CurseSpiritAEntity> bindFacing(String binderItem, double x) {
        ServerPlayer player = TestGame.player();
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (entity != player) entity.m_146870_();
        }
        TestGame.run("tp " + x + " -60 0.5", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:" + binderItem, "use", "spawn jujutsukaisenzone:grade_3_curse_spirit_a " + x + " -60 4.5",
                "look " + x + " -59 4.5");
        return player.m_284548_().m_45976_(Grade3CurseSpiritAEntity.class, player.m_20191_().m_82400_(8.0));
    }
}
