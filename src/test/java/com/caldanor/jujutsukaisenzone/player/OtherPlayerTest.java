package com.caldanor.jujutsukaisenzone.player;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** What the mod does with a second player: kill experience shared with an ally, Judgment's View File aimed at him, his Judgment domain. */
class OtherPlayerTest {

    @BeforeAll
    static void alexJoinsAsASorcerer() {
        TestGame.run("/jjkz faction sorcerer", "join Alex 0.5 -60 4.5");
        // Alex's first login drew a random talent too; a heavenly restriction would make the mobs near him far stronger.
        InnateTalentData.set(alex(), null, InnateTalentSource.NONE);
        TestGame.run("as Alex /jjkz select sorcerer");
    }

    private static ServerPlayer alex() {
        return TestGame.server().m_6846_().m_11314_().stream().filter(p -> p.m_36316_().getName().equals("Alex")).findFirst().orElseThrow();
    }

    @Test
    void aKillNextToAnAllyGivesEachAShareOfTheExperience() {
        TestGame.run("spawn minecraft:zombie 0.5 -60 2.5");
        LivingEntity zombie = (LivingEntity) TestGame.player().m_284548_().m_8583_().stream()
                .filter(e -> e instanceof LivingEntity && !(e instanceof ServerPlayer)).findFirst().orElseThrow();
        for (int i = 0; i < 40 && zombie.m_6084_(); i++) TestGame.run("attack", "tick 10");
        assertTrue(PlayerCursedGradeData.getExperience(TestGame.player()) > PlayerCursedGradeData.getExperience(alex()),
                PlayerCursedGradeData.getExperience(TestGame.player()) + " vs " + PlayerCursedGradeData.getExperience(alex()));
        assertTrue(PlayerCursedGradeData.getExperience(alex()) > 0);
    }

    @Test
    void viewFileAimedAtAlexShowsHisFile() {
        TestGame.run("/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill", "give jujutsukaisenzone:trial_technique", "use",
                "/jjkz techniqueIntel add 500", "key key.jujutsukaisenzone.technique_development", "click 177 170", "tick", "esc",
                "battle on", "look 0.5 -59 4.5", "key tab+2");
        String file = TestGame.run("key 1");
        assertTrue(file.contains("JJKZ 玩家数据（Alex）"), file);
        TestGame.run("battle off");
    }

    @Test
    void aPlayerCapturedByAlexsDomainWhoLogsOutIsNoLongerInvulnerableWhenBack() {
        TestGame.run("as Alex /jjkz cursedEnergy set 10000", "as Alex /jjkz cursedEnergy fill",
                "as Alex /jjkz barrierTechnique set complete", "as Alex /jjkz domainExpansion grant");
        PlayerTechniqueData.setInnateTechnique(alex(), "judgment");
        for (int i = 0; i < 5; i++) PlayerDomainGaugeData.addChargeFromBlackFlash(alex());
        EpicFightCapabilities.getEntityPatch(alex(), PlayerPatch.class).toEpicFightMode(true);
        // Alex casts his domain as his domain key would; Dev stands inside it.
        JudgmentDomainExpansion.getInstance().cast(alex());
        TestGame.run("tick 400");
        assertTrue(TestGame.player().m_20147_(), "captured");
        // Dev logs out, Alex closes his domain (casting again inside it) while Dev is away, then Dev comes back.
        TestGame.game().logout();
        JudgmentDomainExpansion.getInstance().cast(alex());
        TestGame.game().login();
        assertFalse(TestGame.player().m_20147_());
    }
}
