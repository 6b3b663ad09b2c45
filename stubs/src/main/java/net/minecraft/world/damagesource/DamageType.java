// Stand-in for net.minecraft.world.damagesource.DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

/** A damage type's data: the message id its death messages use and the food exhaustion a hit costs. */
public record DamageType(String msgId, float exhaustion) {
}
