/*
 * Registers the mod's status effects under the mod id, each created by its effect class's
 * no-argument constructor when the deferred register fires. Calling register(bus) on the mod event
 * bus is what creates them; before that, get() on any of these objects cannot return an effect.
 * Each effect's behaviour lives in its own class, and the names passed here become the ids used to
 * look the effects up.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.effect.ElectrifiedEffect;
import com.caldanor.jujutsukaisenzone.effect.RushIntoTheZoneClimaxEffect;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.effect.StarArmorBreakEffect;
import com.caldanor.jujutsukaisenzone.effect.StarConfusionEffect;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.effect.VulnerabilityEffect;
import com.caldanor.jujutsukaisenzone.effect.ZoneEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsukaisenzone");

    /**
     * Other code reaches the effect through this RegistryObject rather than a direct instance, so
     * it must call get() only after registration; renaming "zone" changes the effect's id.
     */
    public static final RegistryObject<MobEffect> ZONE = EFFECTS.register("zone", ZoneEffect::new);

    public static final RegistryObject<MobEffect> TECHNIQUE_MELTDOWN =
            EFFECTS.register("technique_meltdown", TechniqueMeltdownEffect::new);

    public static final RegistryObject<MobEffect> RUSH_INTO_THE_ZONE_CLIMAX =
            EFFECTS.register("rush_into_the_zone_climax", RushIntoTheZoneClimaxEffect::new);

    public static final RegistryObject<MobEffect> DEATH_SENTENCE =
            EFFECTS.register("death_sentence", DeathSentenceEffect::new);

    public static final RegistryObject<MobEffect> CONFISCATION =
            EFFECTS.register("confiscation", ConfiscationEffect::new);

    public static final RegistryObject<MobEffect> SINFUL_ONE =
            EFFECTS.register("sinful_one", SinfulOneEffect::new);

    public static final RegistryObject<MobEffect> STAR_ARMOR_BREAK =
            EFFECTS.register("star_armor_break", StarArmorBreakEffect::new);

    public static final RegistryObject<MobEffect> STAR_CONFUSION =
            EFFECTS.register("star_confusion", StarConfusionEffect::new);

    public static final RegistryObject<MobEffect> ELECTRIFIED =
            EFFECTS.register("electrified", ElectrifiedEffect::new);

    public static final RegistryObject<MobEffect> VULNERABILITY =
            EFFECTS.register("vulnerability", VulnerabilityEffect::new);

    private ModEffects() {
    }

    public static void register(IEventBus bus) {
        // Registers all ten effects at once; adding an effect needs only a new RegistryObject
        // field in this class, with no change to this method.
        EFFECTS.register(bus);
    }
}
