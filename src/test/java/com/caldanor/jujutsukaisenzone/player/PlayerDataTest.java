/*
 * Runs /jjkz commands, relogs and keys through TestGame and checks both the printed output and the
 * server and client player data. The stats test parses the two printed totals and compares each
 * with the sum of its breakdown section, using a regex helper. The trait test carries a stored
 * trait through a relog and shows that an unknown name falls back to normal. The meltdown test
 * clears a meltdown with the repair key, at a cost in cursed energy.
 */
package com.caldanor.jujutsukaisenzone.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Combat power, cursed energy trait and meltdown repair, as the player's commands and keys reach them. */
class PlayerDataTest {

    @Test
    void statsShowEachPowerWithTheBreakdownThatSumsToIt() {
        String out = TestGame.run("/jjkz stats add physical 7", "/jjkz stats");
        // Captures the two printed totals; each breakdown section runs from its header to the
        // next, and the technique section runs to the end of the output.
        Matcher totals = Pattern.compile("体术强度: (\\d+)　术式强度: (\\d+)").matcher(out);
        assertTrue(totals.find(), out);
        String physicalPart = out.substring(out.indexOf("[体术强度构成]"), out.indexOf("[术式强度构成]"));
        String techniquePart = out.substring(out.indexOf("[术式强度构成]"));
        // The 7 points added by the first command must appear as their own entry in the physical
        // breakdown.
        assertTrue(physicalPart.contains("· 修炼: 7"), out);
        assertEquals(Integer.parseInt(totals.group(1)), sum(physicalPart), out);
        assertEquals(Integer.parseInt(totals.group(2)), sum(techniquePart), out);
        // The client has only the synced totals, without breakdowns.
        TestGame.run("tick 2");
        // Two ticks let the sync reach the client; the client copy is resolved and has the same
        // physical total but an empty breakdown.
        CombatPowerStats client = PlayerCombatPowerData.resolve(TestGame.localPlayer());
        assertTrue(client.resolved());
        assertEquals(Integer.parseInt(totals.group(1)), client.physicalPower());
        assertTrue(client.physicalBreakdown().isEmpty());
    }

    @Test
    void traitSetByCommandIsReadBackAndKeptThroughARelog() {
        assertTrue(TestGame.run("/jjkz trait set fire", "/jjkz trait get").contains("当前咒力特质: fire"));
        String after = TestGame.run("relog", "/jjkz trait get", "/jjkz data");
        assertTrue(after.contains("当前咒力特质: fire"), after);
        assertTrue(after.contains("咒力特质: fire"), after);
        // The trait must also be on the client player after the relog, not only in the server's
        // printed output.
        assertEquals(CursedEnergyTrait.FIRE, PlayerCursedEnergyTraitData.getTrait(TestGame.localPlayer()));

        // An unknown name is not stored: the mod answers with NORMAL and says what was typed.
        String unknown = TestGame.run("/jjkz trait set nosuchtrait", "/jjkz trait get");
        assertTrue(unknown.contains("咒力特质设为 normal（输入 nosuchtrait）"), unknown);
        assertTrue(unknown.contains("当前咒力特质: normal"), unknown);
    }

    @Test
    void grantedMeltdownRepairOutlivesARelogAndShiftGClearsTheMeltdown() {
        TestGame.run("/jjkz reverseTechnique grant", "/jjkz meltdownRepair grant", "relog");
        assertTrue(PlayerMeltdownRepairData.hasLearned(TestGame.player()));
        assertTrue(PlayerMeltdownRepairData.hasLearned(TestGame.localPlayer()));
        assertTrue(TestGame.run("/jjkz data").contains("修复术式熔断: 已习得"));

        TestGame.run("/jjkz cursedEnergy set 1000", "/jjkz cursedEnergy fill");
        // The meltdown is applied directly, as a closed domain would apply it; energy was filled
        // first so the repair can be paid for.
        TechniqueMeltdownEffect.applyOnDomainClosed(TestGame.player());
        assertTrue(TechniqueMeltdownEffect.isActive(TestGame.player()));
        int energy = PlayerCursedEnergyData.getCurrent(TestGame.player());
        String out = TestGame.run("battle on", "key left_shift+key.jujutsukaisenzone.reverse_technique");
        assertFalse(TechniqueMeltdownEffect.isActive(TestGame.player()), out);
        // The repair key must both end the meltdown and take cursed energy from the amount held
        // before it.
        assertTrue(PlayerCursedEnergyData.getCurrent(TestGame.player()) < energy, out);
    }

    private static int sum(String lines) {
        // Matches each entry of the form "· name: number", with an optional minus sign, so
        // negative parts lower the sum; for example, entries 7 and -2 sum to 5.
        Matcher m = Pattern.compile("· .+?: (-?\\d+)").matcher(lines);
        int total = 0;
        while (m.find()) {
            total += Integer.parseInt(m.group(1));
        }
        return total;
    }
}
