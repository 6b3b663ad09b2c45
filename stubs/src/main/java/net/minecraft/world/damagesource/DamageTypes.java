// Stand-in for net.minecraft.world.damagesource.DamageTypes: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/** Keys of the vanilla damage types the stand-in's sources use. */
public interface DamageTypes {
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    /** Registers these types with their message ids and vanilla tags, as the built-in data pack does. */
    static void bootstrap(Registry<DamageType> registry) {
        // Registers ten types; Minecraft's registry holds many more, loaded with the game's data.
        Registry.register(registry, MAGIC, new DamageType("magic", 0.0F));
        Registry.register(registry, GENERIC, new DamageType("generic", 0.0F));
        Registry.register(registry, GENERIC_KILL, new DamageType("genericKill", 0.0F));
        Registry.register(registry, PLAYER_ATTACK, new DamageType("player", 0.1F));
        Registry.register(registry, MOB_ATTACK, new DamageType("mob", 0.1F));
        Registry.register(registry, THROWN, new DamageType("thrown", 0.1F));
        Registry.register(registry, FALL, new DamageType("fall", 0.0F));
        Registry.register(registry, FALLING_BLOCK, new DamageType("fallingBlock", 0.1F));
        Registry.register(registry, EXPLOSION, new DamageType("explosion", 0.1F));
        Registry.register(registry, PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        // Tags are bound in code here, whereas in Minecraft they are read from data pack tag
        // files.
        registry.bindTag(DamageTypeTags.f_268524_, THROWN);
        registry.bindTag(DamageTypeTags.f_268549_, FALL);
        registry.bindTag(DamageTypeTags.f_268415_, EXPLOSION);
        registry.bindTag(DamageTypeTags.f_268415_, PLAYER_EXPLOSION);
        registry.bindTag(DamageTypeTags.f_268731_, MAGIC);
        registry.bindTag(DamageTypeTags.BYPASSES_ARMOR, GENERIC);
        registry.bindTag(DamageTypeTags.BYPASSES_ARMOR, FALL);
        registry.bindTag(DamageTypeTags.BYPASSES_ARMOR, MAGIC);
        registry.bindTag(DamageTypeTags.BYPASSES_ARMOR, GENERIC_KILL);
        registry.bindTag(DamageTypeTags.BYPASSES_RESISTANCE, GENERIC_KILL);
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
