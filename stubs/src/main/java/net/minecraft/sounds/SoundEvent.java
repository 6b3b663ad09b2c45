// Stand-in for Minecraft's SoundEvent: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location;
        this.range = range;
        this.fixedRange = fixedRange;
    }

    /** createVariableRangeEvent: heard as far as its volume carries (16 blocks at volume 1). */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    /** createFixedRangeEvent: heard up to range blocks whatever the volume. */
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    public ResourceLocation m_11660_() {
        return location;
    }

    public ResourceLocation getLocation() {
        return m_11660_();
    }

    @Override
    public String toString() {
        return location + (fixedRange ? " (range " + range + ")" : "");
    }
}
