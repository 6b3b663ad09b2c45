// Stand-in for the StylizedDamage mod itself: its setup and the damage numbers it shows.
package com.stylizeddamage;

import com.stylizeddamage.common.api.StylizedDamageAPI;
import com.stylizeddamage.common.config.ConfigManager;
import com.stylizeddamage.common.selector.SelectorEngine;

import java.util.Locale;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * At its common setup StylizedDamage starts its API with an empty style loader and a selector
 * engine built from its own config. Each hit that deals damage then shows a number, printed as a
 * {@code [damage-number]} line with the style the selector engine picks from the hit's message id
 * and damage type id.
 */
public final class StylizedDamage {
    private StylizedDamage() {
    }

    /** What the mod does when it is constructed: it listens for its setup and for damage. */
    public static void init(IEventBus modBus) {
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, event -> StylizedDamageAPI.initialize(
                new StylizedDamageAPI.StyleLoader(), new SelectorEngine(ConfigManager.getInstance().getConfig().selectors())));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, StylizedDamage::showNumber);
    }

    static void showNumber(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F || !StylizedDamageAPI.isInitialized()) return;
        StylizedDamageAPI api = StylizedDamageAPI.getInstance();
        DamageSource source = event.getSource();
        String typeId = source.m_269150_().m_203543_().map(key -> key.m_135782_().toString()).orElse("");
        String styleId = api.getSelectorEngine().select(source.m_19385_(), typeId);
        StylizedDamageAPI.Style style = styleId == null ? null : api.getStyleLoader().styles.get(styleId);
        String number = String.format(Locale.ROOT, "%.1f", event.getAmount());
        System.out.println("[damage-number] " + event.getEntity().m_7755_().getString() + ": " + (style == null
                ? number + " (default style)"
                : number + style.suffix() + " (style " + style.id() + ": " + style.color() + " " + style.fontStyle()
                        + ", size " + style.fontSize() + (style.outlineColor() == null ? "" : ", outline " + style.outlineColor()) + ")"));
    }
}
