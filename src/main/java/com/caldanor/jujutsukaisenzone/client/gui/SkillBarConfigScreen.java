/*
 * Provides a client screen where the player assigns their unlocked configurable technique skills
 * to nine skill-bar slots, laid out as three groups of three. A static per-technique cache holds
 * the last slot layout synced from the server. Each screen copies that layout when built, asks the
 * server for a fresh copy when laid out, and reloads it if onConfigSync delivers one while the
 * screen is open. Left-button press and release drag skills from the icon row or between slots,
 * right-click empties a slot, and closing sanitizes the slots and sends them to the server. Hit
 * testing repeats the drawing geometry, so the two must change together.
 */
package com.caldanor.jujutsukaisenzone.client.gui;

import com.caldanor.jujutsukaisenzone.client.TechniqueDevelopmentKeyHandler;
import com.caldanor.jujutsukaisenzone.client.TechniqueSkillTooltipHelper;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigRequestC2SPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class SkillBarConfigScreen extends Screen {
    private static final int SCREEN_WIDTH = 300;
    private static final int SCREEN_HEIGHT = 200;
    private static final int ICON_SIZE = 20;
    private static final int ICON_GAP = 6;
    private static final int SLOT_SIZE = 24;
    private static final int SLOT_GAP = 4;
    private static final int GROUP_GAP = 12;

    /**
     * Keyed by technique id, each value a nine-entry slot array, shared by every instance. Only
     * onConfigSync writes to it, so a screen's edits reach it only after the server syncs them
     * back.
     */
    private static final Map<String, String[]> LOCAL_CACHE = new HashMap<>();

    private final String techniqueId;
    private final List<TechniqueSkill> availableSkills;
    /**
     * Always nine entries, indexed g*3+s for group g and position s. An entry is a skill id, an
     * empty string for a free slot, or null if a synced array was shorter than nine.
     */
    private final String[] slotConfig;

    /**
     * Index into availableSkills while dragging from the icon row, and -1 when nothing is dragged.
     * A slot drag sets it to 0 only so that the not-negative test still marks a drag in progress.
     */
    private int draggedSkillIndex = -1;
    /**
     * Source slot during a slot drag, otherwise -1. When it is not negative it takes precedence
     * over draggedSkillIndex in rendering and on release.
     */
    private int draggedSkillSlot = -1;

    private int guiLeft;
    private int guiTop;

    public SkillBarConfigScreen() {
        super(Component.m_237113_("技能快捷栏配置"));
        Minecraft mc = Minecraft.m_91087_();
        String techId = "";
        List<TechniqueSkill> skills = Collections.emptyList();
        // Without a player, or with a blank innate technique, the screen keeps an empty id and no
        // skills, and purging and saving then do nothing.
        if (mc.f_91074_ != null) {
            techId = PlayerTechniqueData.getInnateTechnique(mc.f_91074_);
            if (!techId.isBlank()) {
                skills = SkillUnlockLogic.getUnlockedConfigurableSkills(mc.f_91074_, techId);
            }
        }
        this.techniqueId = techId;
        this.availableSkills = skills;
        this.slotConfig = loadLocalConfig(techId);
        // The cached layout may name skills that are no longer unlocked, so it is sanitized before
        // the first frame.
        this.purgeLockedFromSlots();
    }

    public static void onConfigSync(String techniqueId, String[] skillIds) {
        // copyOf pads with null or truncates to nine, so later code can index 0 to 8 whatever
        // length arrives, and the caller's array is not stored in the cache.
        LOCAL_CACHE.put(techniqueId, Arrays.copyOf(skillIds, 9));
        Minecraft mc = Minecraft.m_91087_();
        // Only the screen currently shown is refreshed. Other instances pick up the cache the next
        // time one is constructed.
        if (mc.f_91080_ instanceof SkillBarConfigScreen screen) {
            screen.refreshFromCache();
        }
    }

    /**
     * The request returns immediately, and the screen keeps showing the cached layout until
     * onConfigSync runs.
     */
    public static void requestConfigFromServer(String techniqueId) {
        ModNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                new SyncSkillBarConfigRequestC2SPacket(techniqueId));
    }

    @Override
    protected void m_7856_() {
        // Centers the 300 by 200 panel within the screen's extent. For example, a 400-pixel span
        // gives an offset of 50.
        this.guiLeft = (this.f_96543_ - SCREEN_WIDTH) / 2;
        this.guiTop = (this.f_96544_ - SCREEN_HEIGHT) / 2;
        if (!this.techniqueId.isBlank()) {
            requestConfigFromServer(this.techniqueId);
        }
    }

    void refreshFromCache() {
        String[] cached = LOCAL_CACHE.get(this.techniqueId);
        if (cached != null) {
            // Copies in place because slotConfig is final and read by the render and click code,
            // then re-sanitizes what the server sent.
            System.arraycopy(cached, 0, this.slotConfig, 0, 9);
            this.purgeLockedFromSlots();
        }
    }

    @Override
    public void m_7379_() {
        // Saves before delegating, so both the key-press path and any other close path send the
        // layout.
        saveConfig();
        super.m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 与提示一致：I 键关闭（并保存）。
        if (TechniqueDevelopmentKeyHandler.SKILL_BAR_CONFIG_KEY_MAPPING.m_90832_(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // A translucent black overlay over the whole screen, drawn before any of the panel
        // content.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xDD000000);

        graphics.m_280137_(this.f_96547_, "技能快捷栏配置", this.f_96543_ / 2, 8, 0xFFFFFFFF);

        renderSkillIcons(graphics, mouseX, mouseY);
        renderSlots(graphics, mouseX, mouseY);

        // Drawn after the icons and slots so the dragged icon stays on top of them.
        renderDraggedIcon(graphics, mouseX, mouseY);

        String hint = "左键拖拽技能到栏位  |  右键清空栏位  |  I 键关闭";
        graphics.m_280137_(this.f_96547_, hint, this.f_96543_ / 2, this.f_96544_ - 14, 0xFF888888);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderSkillIcons(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.availableSkills.isEmpty()) return;
        // Example: with 3 skills the row is 3*20+2*6 = 72 wide, so startX is guiLeft+114 and the
        // icons sit 26 apart.
        int totalWidth = this.availableSkills.size() * ICON_SIZE + (this.availableSkills.size() - 1) * ICON_GAP;
        int startX = this.guiLeft + (SCREEN_WIDTH - totalWidth) / 2;
        int iconY = this.guiTop + 12;

        for (int i = 0; i < this.availableSkills.size(); i++) {
            int x = startX + i * (ICON_SIZE + ICON_GAP);
            renderSkillIcon(graphics, this.availableSkills.get(i), x, iconY, mouseX, mouseY);
        }
    }

    private void renderSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        // 24*9 + 4*6 + 12*2 = 264, so groups start at guiLeft+18 and each group is 92 further
        // right. Slot 4 (g=1, s=1) lands at guiLeft+18+92+28 = guiLeft+138.
        int totalWidth = SLOT_SIZE * 3 * 3 + SLOT_GAP * 2 * 3 + GROUP_GAP * 2;
        int groupStartX = this.guiLeft + (SCREEN_WIDTH - totalWidth) / 2;
        int labelY = this.guiTop + 70;
        int slotY = this.guiTop + 82;

        for (int g = 0; g < 3; g++) {
            int gx = groupStartX + g * (SLOT_SIZE * 3 + SLOT_GAP * 2 + GROUP_GAP);
            graphics.m_280137_(this.f_96547_, "组" + (g + 1), gx + (SLOT_SIZE * 3 + SLOT_GAP * 2) / 2, labelY, 0xFFCCCCCC);

            for (int s = 0; s < 3; s++) {
                int slotIndex = g * 3 + s;
                int sx = gx + s * (SLOT_SIZE + SLOT_GAP);
                boolean hovered = mouseX >= sx && mouseX < sx + SLOT_SIZE
                        && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;

                int bgColor = hovered ? 0xFF444444 : 0xFF222222;
                graphics.m_280509_(sx, slotY, sx + SLOT_SIZE, slotY + SLOT_SIZE, bgColor);

                String skillId = this.slotConfig[slotIndex];
                if (skillId != null && !skillId.isEmpty()) {
                    TechniqueSkill skill = findSkillById(skillId);
                    // Ids not found among the unlocked skills draw no icon, though the hover
                    // tooltip below can still find a definition for them.
                    if (skill != null) {
                        ResourceLocation icon = iconResource(skill.iconPath());
                        RenderSystem.enableBlend();
                        graphics.m_280163_(icon, sx + 2, slotY + 2,
                                0, 0,
                                ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                        RenderSystem.disableBlend();
                    }
                }

                // The four 1-pixel edges are drawn after the icon so the border overlaps it.
                int borderColor = 0xFF888888;
                graphics.m_280509_(sx, slotY, sx + SLOT_SIZE, slotY + 1, borderColor);
                graphics.m_280509_(sx, slotY + SLOT_SIZE - 1, sx + SLOT_SIZE, slotY + SLOT_SIZE, borderColor);
                graphics.m_280509_(sx, slotY, sx + 1, slotY + SLOT_SIZE, borderColor);
                graphics.m_280509_(sx + SLOT_SIZE - 1, slotY, sx + SLOT_SIZE, slotY + SLOT_SIZE, borderColor);

                if (hovered) {
                    TechniqueSkill slotSkill = findSkillForTooltip(skillId);
                    if (slotSkill != null) {
                        renderSkillTooltip(graphics, slotSkill, mouseX, mouseY);
                    }
                }
            }
        }
    }

    private void renderDraggedIcon(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.draggedSkillIndex < 0) return;
        // The Math.min clamp keeps get() in range if the skill list is shorter than the stored
        // index.
        TechniqueSkill skill = draggedSkillSlot >= 0
                ? findSkillById(this.slotConfig[draggedSkillSlot])
                : this.availableSkills.get(Math.min(this.draggedSkillIndex, this.availableSkills.size() - 1));
        if (skill == null) return;

        int drawX = mouseX - ICON_SIZE / 2;
        int drawY = mouseY - ICON_SIZE / 2;
        ResourceLocation icon = iconResource(skill.iconPath());
        RenderSystem.enableBlend();
        graphics.m_280163_(icon, drawX, drawY,
                0, 0,
                ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();
    }

    private void renderSkillIcon(GuiGraphics graphics, TechniqueSkill skill, int x, int y, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + ICON_SIZE && mouseY >= y && mouseY < y + ICON_SIZE;

        if (hovered) {
            graphics.m_280509_(x - 1, y - 1, x + ICON_SIZE + 1, y + ICON_SIZE + 1, 0xFF666666);
        }

        ResourceLocation icon = iconResource(skill.iconPath());
        RenderSystem.enableBlend();
        graphics.m_280163_(icon, x, y,
                0, 0,
                ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();

        if (hovered) {
            renderSkillTooltip(graphics, skill, mouseX, mouseY);
        }
    }

    private void renderSkillTooltip(GuiGraphics graphics, TechniqueSkill skill, int mouseX, int mouseY) {
        // No tooltip is shown without a player or a technique, since the helper needs both.
        if (this.f_96541_.f_91074_ == null || skill == null || this.techniqueId.isBlank()) {
            return;
        }
        List<Component> tooltip = TechniqueSkillTooltipHelper.build(
                this.f_96541_.f_91074_, this.techniqueId, skill);
        if (!tooltip.isEmpty()) {
            graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Right-click on a slot empties it and consumes the event. Anywhere else it falls through
        // to the left-button checks and then to the superclass.
        if (button == 1) {
            int slot = findSlotAt((int) mouseX, (int) mouseY);
            if (slot >= 0) {
                this.slotConfig[slot] = "";
                return true;
            }
        }
        if (button == 0) {
            // The icon row is tested first, and a hit starts a drag of a fresh copy of that skill.
            int skillIdx = findSkillIconAt((int) mouseX, (int) mouseY);
            if (skillIdx >= 0) {
                this.draggedSkillIndex = skillIdx;
                this.draggedSkillSlot = -1;
                return true;
            }
            int slot = findSlotAt((int) mouseX, (int) mouseY);
            // Only a filled slot starts a drag, so pressing on an empty slot does nothing here.
            if (slot >= 0 && this.slotConfig[slot] != null && !this.slotConfig[slot].isEmpty()) {
                this.draggedSkillIndex = 0;
                this.draggedSkillSlot = slot;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggedSkillIndex >= 0) {
            int slot = findSlotAt((int) mouseX, (int) mouseY);
            // Slot drag: the source is cleared first, and on a different slot the two entries
            // swap. Dragging A from slot 0 onto B in slot 4 gives slot 0 = B and slot 4 = A.
            // Released anywhere else, the source stays empty.
            if (this.draggedSkillSlot >= 0) {
                String movedSkill = this.slotConfig[this.draggedSkillSlot];
                this.slotConfig[this.draggedSkillSlot] = "";
                if (slot >= 0 && slot != this.draggedSkillSlot) {
                    String targetSkill = this.slotConfig[slot];
                    this.slotConfig[this.draggedSkillSlot] = targetSkill;
                    this.slotConfig[slot] = movedSkill;
                }
            } else if (slot >= 0 && this.draggedSkillIndex < this.availableSkills.size()) {
                this.slotConfig[slot] = this.availableSkills.get(this.draggedSkillIndex).skillId();
            }
            // Drag state is reset on every left release that had a drag, even when nothing
            // changed.
            this.draggedSkillIndex = -1;
            this.draggedSkillSlot = -1;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Must use the same geometry as renderSkillIcons, or clicks land on the wrong icon. The gaps
     * between icons return -1.
     */
    private int findSkillIconAt(int mouseX, int mouseY) {
        if (this.availableSkills.isEmpty()) return -1;
        int totalWidth = this.availableSkills.size() * ICON_SIZE + (this.availableSkills.size() - 1) * ICON_GAP;
        int startX = this.guiLeft + (SCREEN_WIDTH - totalWidth) / 2;
        int iconY = this.guiTop + 12;

        for (int i = 0; i < this.availableSkills.size(); i++) {
            int x = startX + i * (ICON_SIZE + ICON_GAP);
            if (mouseX >= x && mouseX < x + ICON_SIZE && mouseY >= iconY && mouseY < iconY + ICON_SIZE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Must match renderSlots exactly. Points in the gaps between slots or groups return -1.
     */
    private int findSlotAt(int mouseX, int mouseY) {
        int totalWidth = SLOT_SIZE * 3 * 3 + SLOT_GAP * 2 * 3 + GROUP_GAP * 2;
        int groupStartX = this.guiLeft + (SCREEN_WIDTH - totalWidth) / 2;
        int slotY = this.guiTop + 82;

        for (int g = 0; g < 3; g++) {
            int gx = groupStartX + g * (SLOT_SIZE * 3 + SLOT_GAP * 2 + GROUP_GAP);
            for (int s = 0; s < 3; s++) {
                int sx = gx + s * (SLOT_SIZE + SLOT_GAP);
                if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    return g * 3 + s;
                }
            }
        }
        return -1;
    }

    /**
     * Linear search over the unlocked configurable skills only. It returns null for any other id,
     * including an empty one.
     */
    private TechniqueSkill findSkillById(String skillId) {
        for (TechniqueSkill s : this.availableSkills) {
            if (s.skillId().equals(skillId)) return s;
        }
        return null;
    }

    @Nullable
    private TechniqueSkill findSkillForTooltip(@Nullable String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return null;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill != null) {
            return skill;
        }
        // Falls back to the technique's full definition list, so a slot holding a skill outside
        // availableSkills still gets a tooltip.
        return SkillUnlockLogic.findSkillDefinition(this.techniqueId, skillId).orElse(null);
    }

    private static ResourceLocation iconResource(String path) {
        // A path containing a colon is parsed as namespace:path. Otherwise it goes under the mod
        // namespace, so "textures/a.png" becomes "jujutsukaisenzone:textures/a.png".
        if (path.contains(":")) {
            return ResourceLocation.parse(path);
        }
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path);
    }

    private void saveConfig() {
        if (this.techniqueId.isBlank()) return;
        // Sanitizes again so that slots edited by drag or sync send only what SkillUnlockLogic
        // accepts.
        purgeLockedFromSlots();
        ModNetwork.sendSkillBarConfigToServer(this.techniqueId, this.slotConfig);
    }

    private void purgeLockedFromSlots() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || this.techniqueId.isBlank()) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            // Each slot is replaced by whatever the sanitizer returns for the player's current
            // unlock state.
            this.slotConfig[i] = SkillUnlockLogic.sanitizeSkillBarSlot(
                    mc.f_91074_, this.techniqueId, this.slotConfig[i]);
        }
    }

    private static String[] loadLocalConfig(String techniqueId) {
        String[] cached = LOCAL_CACHE.get(techniqueId);
        if (cached != null) {
            // Returns a copy, so edits in the screen never change the cached array before a save
            // round-trips.
            return Arrays.copyOf(cached, 9);
        }
        // With nothing cached, the layout starts as nine empty strings rather than nulls.
        String[] empty = new String[9];
        Arrays.fill(empty, "");
        return empty;
    }
}
