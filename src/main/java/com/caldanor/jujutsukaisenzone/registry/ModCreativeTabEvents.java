/*
 * Adds the mod's technique items, weapons, study books, cursed objects and cursed energy jades to
 * the main creative tab when the tab contents event fires on the mod bus. The handler ignores
 * every tab except ModCreativeTabs.MAIN_TAB, then passes each ModItems registry object to
 * event.accept with SEARCH_TAB_ONLY visibility. ModCreativeTabs' display generator separately
 * outputs INNATE_TECHNIQUE_LIMITLESS with PARENT_TAB_ONLY. That item therefore appears both in the
 * tab grid and in search, while every other item listed here shows up only in search results.
 */
package com.caldanor.jujutsukaisenzone.registry;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fills the contents of the mod's main creative tab.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModCreativeTabEvents {

    private ModCreativeTabEvents() {
    }

    @SubscribeEvent
    public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each creative tab, so without this key check these items would
        // be added to every tab, vanilla ones included.
        if (!event.getTabKey().equals(ModCreativeTabs.MAIN_TAB.getKey())) return;
        // Passing the RegistryObject rather than the item defers the lookup to event time, after
        // items exist. SEARCH_TAB_ONLY keeps the entry out of the tab's own grid, so an item added
        // this way can only be found by searching; PARENT_TAB_ONLY or PARENT_AND_SEARCH_TABS would
        // show it in the tab.
        event.accept(ModItems.INNATE_TECHNIQUE_LIMITLESS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.SLASH_TECHNIQUE_SUKUNA, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.TRIAL_TECHNIQUE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.LOVE_RENDEZVOUS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.RATIO_TECHNIQUE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.TEN_SHADOWS_TECHNIQUE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        // Defining an item in ModItems does not list it anywhere in the creative menu; it needs
        // its own accept call here, as each of these entries has.
        event.accept(ModItems.SM_GAVEL_WEAPON, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.EXECUTIONERS_SWORD, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.REVERSE_STUDYBOOK, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.BARRIER_STUDYBOOK, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.DOMAIN_STUDYBOOK, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.SOUL_STUDYBOOK, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY); 
        event.accept(ModItems.TECHNIQUE_INTELLIGENCE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);  
        // Cursed objects follow; a new one needs both a ModItems entry and an accept call here
        // before it can be found in the creative search.
        event.accept(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_BROKEN_GETA, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_TORN_FAN, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_OLD_PIPE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_CRACKED_ABACUS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_WARPED_MIRROR, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_WORN_DOLL, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_CRACKED_PHONE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_DRIED_FLOWERS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_BROKEN_DIARY, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_SINGLE_BENTO, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_CRACKED_URN, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_LEAD_WAIST_GUARD, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_CLEAN_GAUZE_ROLL, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_CAUTERIZED_COTTON, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_OBJECT_SUKUNA_FINGER, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        // Cursed Energy Jades.
        event.accept(ModItems.CURSED_ENERGY_JADE_CLANGOROUS, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_ENERGY_JADE_DENSE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_ENERGY_JADE_MATTE, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
        event.accept(ModItems.CURSED_ENERGY_JADE_IRIDESCENT, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
    }
}
