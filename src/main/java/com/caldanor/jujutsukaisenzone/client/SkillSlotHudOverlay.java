/*
 * Draws three skill slot frames to the left of the hotbar after the hotbar overlay renders. It
 * draws them only while the player is in battle mode and has a technique with a registered skill
 * set. The current slot group picks which three slots are shown. Each slot's skill id comes from
 * ClientSkillBarCache. An icon is drawn only when SkillUnlockLogic finds the skill definition and
 * reports the skill as unlocked.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.event.TechniqueSkillKeyEvents;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the technique skill bar: three slot frames to the left of the vanilla
 * hotbar while the player is in battle mode and has a registered technique.
 * Icons appear only for unlocked skills.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkillSlotHudOverlay {
    private static final ResourceLocation FRAME_TEXTURE = ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
            "textures/gui/skill_display_frame.png");

    private static final int FRAME_SIZE = 24;
    private static final int SLOTS_PER_GROUP = 3;
    /** Icon drawn in the centered 16px region of the 24px frame */
    private static final int ICON_INNER_SIZE = 16;
    private static final int ICON_INNER_OFFSET = 4;
    /** 1px vertical offset of the frames */
    private static final int FRAME_GAP = 1;

    private SkillSlotHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Only the hotbar overlay's post pass draws the frames, so they are drawn once per frame,
        // on top of it.
        if (!event.getOverlay().equals(VanillaGuiOverlay.HOTBAR.type())) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // Skipped when there is no player, when f_91066_.f_92062_ is set, or when f_91080_ is
        // non-null.
        if (player == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }

        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        // Both a blank id and the literal "none" mean there is no technique.
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }

        Optional<IInnateTechniqueSkillSet> setOpt = TechniqueSkillSetRegistry.get(techniqueId);
        if (setOpt.isEmpty()) {
            return;
        }

        // Group 1 shows slots 4, 5 and 6, because slot = group * 3 + i + 1.
        int group = TechniqueSkillKeyEvents.getCurrentSkillSlotGroup();
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        GuiGraphics graphics = event.getGuiGraphics();
        RenderSystem.enableBlend();

        // Vanilla hotbar is 182px wide and centered; frames sit directly left of it
        int hotbarLeft = screenWidth / 2 - 91;
        // Three steps of 25 px: the third frame starts at hotbarLeft - 25 and, being 24 px wide,
        // ends 1 px before the hotbar.
        int startX = hotbarLeft - 75;
        // 22 px up from the bottom plus FRAME_GAP, so the frames sit 23 px above the bottom edge.
        int y = screenHeight - 22 - FRAME_GAP;

        for (int i = 0; i < SLOTS_PER_GROUP; i++) {
            int x = startX + i * 25;
            int slot = group * SLOTS_PER_GROUP + i + 1;

            // Always draw the frame, even for empty or locked slots
            String skillId = ClientSkillBarCache.getSkillId(techniqueId, slot);

            graphics.m_280163_(FRAME_TEXTURE, x, y, 0, 0, FRAME_SIZE, FRAME_SIZE, 24, 24);
            if (skillId.isEmpty()) {
                continue;
            }

            // A missing definition or a locked skill leaves the frame drawn but empty.
            TechniqueSkill skill = SkillUnlockLogic.findSkillDefinition(techniqueId, skillId).orElse(null);
            if (skill == null || !SkillUnlockLogic.isSkillUnlocked(player, techniqueId, skillId, skill)) {
                continue;
            }

            ResourceLocation icon = iconResource(skill.iconPath());
            // 4 px inset + 16 px icon + 4 px fills the 24 px frame evenly.
            graphics.m_280163_(icon, x + ICON_INNER_OFFSET, y + ICON_INNER_OFFSET, 0, 0,
                    ICON_INNER_SIZE, ICON_INNER_SIZE, ICON_INNER_SIZE, ICON_INNER_SIZE);
        }

        // The early continues are inside the loop, so blending is always turned off again once it
        // has been enabled.
        RenderSystem.disableBlend();
    }

    private static ResourceLocation iconResource(String path) {
        // A path with a colon is parsed as a full namespace:path; otherwise it uses the mod's
        // namespace.
        if (path.contains(":")) {
            return ResourceLocation.parse(path);
        }
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path);
    }
}
