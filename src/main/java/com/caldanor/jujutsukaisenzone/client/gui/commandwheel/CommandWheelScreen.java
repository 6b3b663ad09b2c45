/*
 * Radial command menu that stays open while its key is held. On opening it checks whether the
 * crosshair is on a MahoragaEntity; if so it locks into the Mahoraga entry list and keeps that
 * entity's UUID, otherwise it shows the CommandWheelCatalog list for the current CommandWheelPage,
 * which R cycles. Each frame it rebuilds the entries, maps the mouse angle to a slice to set
 * hoveredIndex, and draws labels around a ring. Releasing the bound key (checked each tick after a
 * short grace period) or a left click sends the hovered enabled entry's id, with an optional
 * target UUID, through CommandWheelNetwork and then closes.
 */
package com.caldanor.jujutsukaisenzone.client.gui.commandwheel;

import com.caldanor.jujutsukaisenzone.client.CommandWheelKeyHandler;
import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelCatalog;
import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelEntry;
import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelPage;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.network.CommandWheelNetwork;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

public final class CommandWheelScreen extends Screen {
    /**
     * Distance in pixels from centre to the label ring; the dark backdrop square extends 8 px
     * beyond it.
     */
    private static final int RADIUS = 90;
    /**
     * Mouse positions closer than this to the centre select nothing; it is also the half-size of
     * the inner dark square.
     */
    private static final int INNER_DEADZONE = 26;
    /**
     * Page order used by cyclePage, which steps through it by ordinal.
     */
    private static final CommandWheelPage[] PAGES = CommandWheelPage.values();

    private List<CommandWheelEntry> entries = List.of();
    /**
     * -1 means no selection, in which case confirmAndClose sends nothing.
     */
    private int hoveredIndex = -1;
    /**
     * Counts ticks since opening; the key-release check is skipped until this reaches 2.
     */
    private int openTicks;
    /**
     * Set only when opening on a Mahoraga and never cleared, so the mode holds for the whole life
     * of the screen.
     */
    private boolean mahoragaWheel;
    @Nullable
    private UUID mahoragaId;
    private CommandWheelPage page = CommandWheelPage.GENERAL;

    public CommandWheelScreen() {
        super(Component.m_237115_("command_wheel.jujutsukaisenzone.title"));
    }

    @Override
    protected void m_7856_() {
        var player = Minecraft.m_91087_().f_91074_;
        // Both the catalog check and a real EntityHitResult on a MahoragaEntity are required
        // before switching to Mahoraga mode and capturing the UUID.
        if (player != null
                && CommandWheelCatalog.isAimingAtMahoraga(player, Minecraft.m_91087_().f_91077_)
                && Minecraft.m_91087_().f_91077_ instanceof EntityHitResult hit
                && hit.m_82443_() instanceof MahoragaEntity mahoraga) {
            mahoragaWheel = true;
            mahoragaId = mahoraga.m_20148_();
        }
        // The page is reset on every open, so the wheel always starts on GENERAL.
        this.page = CommandWheelPage.GENERAL;
        this.refreshEntries();
        this.hoveredIndex = -1;
        this.openTicks = 0;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Presses of the wheel's own key are swallowed so they neither close the screen nor reach
        // other handlers; its release is handled by the tick check instead.
        if (CommandWheelKeyHandler.KEY_MAPPING.m_90832_(keyCode, scanCode)) {
            return true;
        }
        // R only cycles pages on the player wheel; on the Mahoraga wheel it falls through to
        // default handling.
        if (!mahoragaWheel && keyCode == GLFW.GLFW_KEY_R) {
            cyclePage();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            m_7379_();
            return;
        }
        // Example: the first tick after opening sets openTicks to 1 and returns; from the second
        // tick on, the key state is checked.
        this.openTicks++;
        if (this.openTicks < 2) {
            return;
        }
        // Letting go of the key confirms whatever is hovered, giving hold-and-release selection.
        if (!CommandWheelKeyHandler.isBoundKeyPhysicallyDown()) {
            confirmAndClose();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Entries are rebuilt before the hover update so hoveredIndex always refers to this
        // frame's list, even if the player's state changed.
        refreshEntries();
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        updateHover(mouseX, mouseY, cx, cy);

        graphics.m_280509_(cx - RADIUS - 8, cy - RADIUS - 8, cx + RADIUS + 8, cy + RADIUS + 8, 0x66000000);
        graphics.m_280509_(cx - INNER_DEADZONE, cy - INNER_DEADZONE, cx + INNER_DEADZONE, cy + INNER_DEADZONE, 0x88000000);

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        int n = entries.size();

        // With no entries, only the title, an empty message (a technique-specific one on the
        // technique page) and the cycle hint are drawn.
        if (n == 0) {
            graphics.m_280653_(f_96547_, titleForPage(), cx, cy - RADIUS - 16, 0xFFDDDDDD);
            Component emptyKey = mahoragaWheel
                    ? Component.m_237115_("command_wheel.jujutsukaisenzone.empty")
                    : page == CommandWheelPage.TECHNIQUE
                      ? Component.m_237115_("command_wheel.jujutsukaisenzone.empty_technique")
                      : Component.m_237115_("command_wheel.jujutsukaisenzone.empty");
            graphics.m_280653_(f_96547_, emptyKey, cx, cy - 4, 0xFFAAAAAA);
            if (!mahoragaWheel) {
                graphics.m_280653_(f_96547_, Component.m_237115_("command_wheel.jujutsukaisenzone.hint_cycle"), cx, cy + RADIUS + 6, 0xFF777777);
            }
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Example: 4 entries give slices of π/2 radians each.
        double slice = Math.PI * 2 / n;

        for (int i = 0; i < n; i++) {
            CommandWheelEntry entry = entries.get(i);
            boolean enabled = player != null && entry.isEnabled(player);
            boolean active = player != null && entry.isActive(player);
            boolean hover = i == hoveredIndex && enabled;

            // Slices start at the top and go clockwise; labels sit at 68% of the radius
            double mid = -Math.PI / 2 + i * slice + slice * 0.5;
            // Example with 4 entries, i=0: mid = -π/4 and 90*0.68 = 61.2, so the label lands about
            // 43 px right of and 43 px above centre, since screen y grows downward.
            int lx = cx + (int) (Math.cos(mid) * (RADIUS * 0.68));
            int ly = cy + (int) (Math.sin(mid) * (RADIUS * 0.68));

            Component label = entry.labelFor(player);
            // Label boxes are 10 px wider than their text, 5 px of padding on each side.
            int bw = f_96547_.m_92852_(label) + 10;

            // Background priority is disabled, then hovered, then active, then idle; hover already
            // implies enabled.
            int bg = !enabled
                    ? 0x66444444
                    : hover
                      ? 0xCCB8860B
                      : active
                        ? 0xAA5B2C8A
                        : 0x9922222A;

            graphics.m_280509_(lx - bw / 2, ly - 7, lx + bw / 2, ly + 9, bg);
            int textColor = enabled
                    ? hover
                      ? 0xFFFFFFAA
                      : 0xFFECECEC
                    : 0xFF777777;
            graphics.m_280653_(f_96547_, label, lx, ly - 3, textColor);
        }

        graphics.m_280653_(f_96547_, titleForPage(), cx, cy - RADIUS - 16, 0xFFDDDDDD);
        // The centre shows the hovered label, or the generic hint when nothing is selected.
        if (hoveredIndex >= 0 && hoveredIndex < n) {
            graphics.m_280653_(f_96547_, entries.get(hoveredIndex).labelFor(player), cx, cy - 4, 0xFFFFFFFF);
        } else {
            graphics.m_280653_(f_96547_, Component.m_237115_("command_wheel.jujutsukaisenzone.hint"), cx, cy - 4, 0xFF888888);
        }
        if (!mahoragaWheel) {
            graphics.m_280653_(f_96547_, Component.m_237115_("command_wheel.jujutsukaisenzone.hint_cycle"), cx, cy + RADIUS + 6, 0xFF777777);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button confirms; other buttons fall through to default handling.
        if (button == 0) {
            confirmAndClose();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void cyclePage() {
        int index = page.ordinal();
        // Wraps to the first page after the last one.
        page = PAGES[(index + 1) % PAGES.length];
        hoveredIndex = -1;
        refreshEntries();
    }

    private Component titleForPage() {
        if (mahoragaWheel) {
            return Component.m_237115_("command_wheel.jujutsukaisenzone.mahoraga_title");
        }
        return Component.m_237115_(page == CommandWheelPage.GENERAL
                ? "command_wheel.jujutsukaisenzone.title_general"
                : "command_wheel.jujutsukaisenzone.title_technique");
    }

    private void refreshEntries() {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            entries = List.of();
            return;
        }
        if (mahoragaWheel) {
            entries = CommandWheelCatalog.entriesFor(player, true);
            return;
        }
        entries = CommandWheelCatalog.entriesFor(player, this.page);
    }

    private void confirmAndClose() {
        var player = Minecraft.m_91087_().f_91074_;
        // A disabled or missing selection still closes the wheel, just without sending anything.
        if (player != null && hoveredIndex >= 0 && hoveredIndex < entries.size()) {
            CommandWheelEntry entry = entries.get(hoveredIndex);
            if (entry.isEnabled(player)) {
                UUID targetUuid = null;
                // Only two ids carry a target: the attack order uses the Epic Fight lock-on entity
                // and the ride uses the Mahoraga UUID captured at open; every other id sends null.
                if ("ten_shadows.attack_order".equals(entry.id())) {
                    targetUuid = resolveEpicFightLockTargetUuid();
                } else if ("mahoraga.ride".equals(entry.id())) {
                    targetUuid = mahoragaId;
                }
                CommandWheelNetwork.sendActionToServer(entry.id(), targetUuid);
            }
        }
        m_7379_();
    }

    @Nullable
    private static UUID resolveEpicFightLockTargetUuid() {
        EpicFightCameraAPI cameraApi = EpicFightCameraAPI.getInstance();
        if (!cameraApi.isLockingOnTarget()) {
            return null;
        }
        LivingEntity target = cameraApi.getFocusingEntity();
        if (target == null || !target.m_6084_()) {
            return null;
        }
        return target.m_20148_();
    }

    private void updateHover(int mouseX, int mouseY, int cx, int cy) {
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Both the dead zone and an empty list clear the selection, which also keeps the slice
        // width from dividing by zero.
        if (dist < INNER_DEADZONE || this.entries.isEmpty()) {
            hoveredIndex = -1;
            return;
        }
        double angle = Math.atan2(dy, dx);
        // atan2 runs clockwise on screen because y points down; adding π/2 moves zero to the top
        // so indices match the drawing order.
        double normalized = angle + Math.PI / 2;
        if (normalized < 0) {
            normalized += Math.PI * 2;
        }
        int n = this.entries.size();
        // Example with 4 entries and the mouse up-left (dx=-50, dy=-50): atan2 gives -3π/4, +π/2
        // is -π/4, wrapped to 7π/4, divided by π/2 is 3.5, so index 3; the clamp keeps the result
        // within 0..n-1.
        hoveredIndex = Mth.m_14045_((int) (normalized / (Math.PI * 2 / n)), 0, n - 1);
    }
}
