/*
 * Registers the mod's main creative tab through a deferred register. Its supplier builds the tab
 * with a translated title key, an ItemStack supplier of INNATE_TECHNIQUE_LIMITLESS, and a display
 * generator that outputs only that item with PARENT_TAB_ONLY visibility. The rest of the tab's
 * entries come from ModCreativeTabEvents, which matches on MAIN_TAB's key.
 */
package com.caldanor.jujutsukaisenzone.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's main creative tab.
 */
public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "jujutsukaisenzone");

    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.jujutsukaisenzone.main"))
                    .m_257737_(() -> new ItemStack(ModItems.INNATE_TECHNIQUE_LIMITLESS.get()))
                    .m_257501_((parameters, output) ->
                            output.m_245282_(ModItems.INNATE_TECHNIQUE_LIMITLESS.get(), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY))
                    .m_257652_());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
