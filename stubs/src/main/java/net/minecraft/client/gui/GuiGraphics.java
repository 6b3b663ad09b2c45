// Stand-in for net.minecraft.client.gui.GuiGraphics: only the members this mod calls. Shapes and textures are not drawn;
// text is recorded as (x, y, text) in screen coordinates (the pose applied), in one list the host reads and clears.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One piece of text drawn, where its left end starts. */
    public record Drawn(int x, int y, String text) {
    }

    private static final List<Drawn> DRAWN = new ArrayList<>();

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    static synchronized void record(int x, int y, String text) {
        DRAWN.add(new Drawn(x, y, text));
    }

    /** Host side: the text drawn since the last clear, in drawing order. */
    public static synchronized List<Drawn> drawn() {
        return List.copyOf(DRAWN);
    }

    /** Host side: forgets the text drawn so far. */
    public static synchronized void clearDrawn() {
        DRAWN.clear();
    }

    /**
     * Host side: a framed box (LowDragLib's frame, the only outlined shape the mod draws) is recorded
     * like text, as "[frame WxH, border #RRGGBB width]" at its top-left corner, so a printed screen
     * shows which boxes are outlined and how.
     */
    public void recordFrame(int left, int top, int right, int bottom, float borderWidth, int borderColor) {
        recordBox("frame", left, top, right, bottom, String.format(java.util.Locale.ROOT, ", border #%06X %.1f", borderColor & 0xFFFFFF, borderWidth));
    }

    /** Records what is drawn at x, y of the current pose where it lands on the screen. */
    private void recordAt(int x, int y, String what) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        record(Math.round(at.x), Math.round(at.y), what);
    }

    /** Records a box of the current pose at its top-left corner on the screen, as "[kind WxH details]". */
    private void recordBox(String kind, int left, int top, int right, int bottom, String details) {
        Vector3f from = pose.m_85850_().m_252922_().transformPosition(new Vector3f(left, top, 0.0F));
        Vector3f to = pose.m_85850_().m_252922_().transformPosition(new Vector3f(right, bottom, 0.0F));
        record(Math.round(from.x), Math.round(from.y), "[" + kind + " " + Math.round(to.x - from.x) + "x" + Math.round(to.y - from.y) + details + "]");
    }

    /** A texture drawn is recorded like text, as "[image namespace:path WxH]", so a printed HUD shows its icons. */
    private void image(ResourceLocation texture, int x, int y, int width, int height) {
        recordAt(x, y, "[image " + texture + " " + width + "x" + height + "]");
    }

    private int text(Font font, String text, int x, int y, boolean shadow) {
        recordAt(x, y, text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** flush */
    public void m_280262_() {
        bufferSource.m_109911_();
    }

    public void flush() {
        m_280262_();
    }

    /** fill: recorded like text, as "[fill WxH #AARRGGBB]" at its top-left corner (bars and vignettes are fills). */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        recordBox("fill", Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY), String.format(java.util.Locale.ROOT, " #%08X", color));
    }

    /** enableScissor */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        m_280163_(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    /** blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth,
                          int regionHeight, int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    /** renderItem: recorded like an image, as "[item namespace:path xCount]" */
    public void m_280480_(ItemStack stack, int x, int y) {
        recordAt(x, y, "[item " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_() + "]");
    }

    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(font, text, x, y, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    /** drawString(Font, Component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280614_(font, text, x, y, color, shadow);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.text(text), x, y, shadow);
    }

    /** drawCenteredString(Font, String, x, y, color) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.m_92895_(text) / 2, y, true);
    }

    /** drawCenteredString(Font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** renderTooltip(Font, ItemStack, x, y): the item's name beside the cursor */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        text(font, stack.getHoverName().getString(), mouseX + 12, mouseY - 12, true);
    }

    /** renderComponentTooltip: one line per component beside the cursor */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            text(font, lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * (font.f_92710_ + 1), true);
        }
    }
}
