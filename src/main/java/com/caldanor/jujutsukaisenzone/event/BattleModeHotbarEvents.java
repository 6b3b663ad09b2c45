/*
 * On the start phase of each client tick, this forces the first three hotbar key mappings to
 * unpressed through ControlEngine. It does so only while mc.f_91074_ is set, mc.f_91080_ is null
 * and EpicFightCompat reports battle mode for that player.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.client.events.engine.ControlEngine;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BattleModeHotbarEvents {

	private BattleModeHotbarEvents() { }

	@SubscribeEvent
	public static void onClientTickStart(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.START) {
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91080_ != null) {
			return;
		}

		if (!EpicFightCompat.isBattleMode(mc.f_91074_)) {
			return;
		}

		// En Battle Mode se sueltan las teclas de las tres primeras ranuras de la barra rápida
		KeyMapping[] hotbarKeys = mc.f_91066_.f_92056_;
		// The length check keeps the loop inside a key array shorter than three.
		for (int i = 0; i < 3 && i < hotbarKeys.length; i++) {
			ControlEngine.makeUnpressed(hotbarKeys[i]);
		}
	}
}
