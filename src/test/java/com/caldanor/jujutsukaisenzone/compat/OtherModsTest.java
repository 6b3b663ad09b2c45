package com.caldanor.jujutsukaisenzone.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.said;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The jobs that rest on the other mods: StylizedDamage's numbers, CMDCam's cameras, ParCool's rule, the mixins. */
class OtherModsTest {

    /**
     * StylizedDamage's numbers take the styles the mod registers at load. The rule decides the
     * style of a technique hit typed martial: its own with the rule on, the technique one with it off
     * (a random crit takes the crit variant of either).
     */
    @Test
    void damageNumbersTakeTheModsStylesAndTheRuleShowsATechniqueHitsType() {
        String hit = TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 0.5 -60 3.5", "/jjkz modRules stylizedDamage set on",
                "attack", "tick 20");
        assertTrue(hit.contains("[damage-number] Grade 3 Spirit A: ") && hit.contains("(style jjkz_martial"), hit);
        Grade3CurseSpiritAEntity spirit = (Grade3CurseSpiritAEntity) TestGame.player().m_284548_().m_8583_().stream()
                .filter(Grade3CurseSpiritAEntity.class::isInstance).findFirst().orElseThrow();

        String on = said(() -> TechniqueDamageSources.deal(spirit, TestGame.player(), 0.5F, SkillDamageType.MARTIAL));
        assertTrue(on.contains("(style jjkz_martial"), on);
        TestGame.run("/jjkz modRules stylizedDamage set off", "tick 20");
        String off = said(() -> TechniqueDamageSources.deal(spirit, TestGame.player(), 0.5F, SkillDamageType.MARTIAL));
        assertTrue(off.contains("(style jjkz_technique"), off);
        spirit.m_146870_();
    }

    /** A player's hit that deals nothing (as a shield block leaves it) keeps no style mark after it. */
    @Test
    void aHitLeftAtNoDamageKeepsNoStyleMark() {
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 0.5 -60 3.5", "/jjkz modRules stylizedDamage set on");
        Grade3CurseSpiritAEntity spirit = (Grade3CurseSpiritAEntity) TestGame.player().m_284548_().m_8583_().stream()
                .filter(Grade3CurseSpiritAEntity.class::isInstance).findFirst().orElseThrow();
        DamageSource source = TestGame.player().m_269291_().m_269075_(TestGame.player());
        spirit.m_6469_(source, 0.0F);
        TestGame.run("/jjkz modRules stylizedDamage set off");
        spirit.m_146870_();
        assertNull(TechniqueDamageSources.peekDisplayMsgId(source));
    }

    /** The domain's camera saves its two paths, then loads and plays each for its time. */
    @Test
    void aLimitlessDomainPlaysItsTwoCameraPaths() {
        TestGame.domainCaster("jujutsukaisenzone:innate_technique_limitless");

        String played = TestGame.run("key left_alt+b", "tick 600");
        assertTrue(played.contains("[camera] saved path limitless_domain_cameraB (2 points)"), played);
        assertTrue(played.contains("[camera] playing 2 points for 4s (80 ticks), mode outside, from 0.5 -58.5 -21.0 to 0.5 -58.5 -35.0"), played);
        assertTrue(played.contains("[camera] playing 2 points for 6s (120 ticks), mode outside"), played);
        assertEquals(2, played.split("\\[camera\\] path played to its end", -1).length - 1, played);
    }

    @Test
    void fallTestShowsTheBackViewCameraForItsEighteenSeconds() {
        String started = TestGame.run("/jjkz falltest", "tick 10");
        assertTrue(started.contains("[camera] playing 2 points for 18s (360 ticks), mode outside, no smooth start"), started);
        assertTrue(TestGame.run("tick 360").contains("[camera] path played to its end"));
    }

    @Test
    void aerialCombatTurnsOnWithParCoolLoadedOnBothSidesAndOffAgain() {
        assertTrue(TestGame.run("/jjkz modRules aerialCombat set on").contains("[cmd] 空战：已开启"));
        String check = TestGame.run("/jjkz modRules aerialCombat check");
        assertTrue(check.contains("客户端 ParCool：已安装，Official Epic x ParCool：已安装") && check.contains("空战可用：是"), check);
        TestGame.run("/jjkz modRules aerialCombat set off");
        assertFalse(ModRules.AerialCombat.isEnabled());
    }

    /** Forge 1.20.1 finds the mixin config through the jar manifest that the pom writes. */
    @Test
    void theJarManifestNamesTheMixinConfigOfTheModsMixins() throws Exception {
        Matcher named = Pattern.compile("<MixinConfigs>(.+?)</MixinConfigs>")
                .matcher(Files.readString(Path.of(System.getProperty("basedir"), "pom.xml")));
        assertTrue(named.find(), "no MixinConfigs entry in the jar manifest");
        JsonObject config;
        try (Reader in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(named.group(1)), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (String side : new String[]{"mixins", "client"}) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                // Throws if the config names a class the mod doesn't have.
                Class.forName(config.get("package").getAsString() + "." + name.getAsString(), false, getClass().getClassLoader());
            }
        }
    }
}
