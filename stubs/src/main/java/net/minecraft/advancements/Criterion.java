// Stand-in for Minecraft's Criterion: only the members this mod calls.
package net.minecraft.advancements;

public class Criterion {
}
