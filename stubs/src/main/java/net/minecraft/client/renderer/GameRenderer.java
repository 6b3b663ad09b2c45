// Stand-in for net.minecraft.client.renderer.GameRenderer: only the members this mod calls. No shaders are loaded here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** displayItemActivation: the totem-style item pop-up, not drawn here. */
    public void m_109113_(ItemStack stack) {
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        return null;
    }

    public static ShaderInstance getPositionTexShader() {
        return m_172817_();
    }

    /** getPositionTexColorShader */
    public static ShaderInstance m_172820_() {
        return null;
    }
}
