/*
 * Holds the settings for an owner-only photon mount and carries them over a network buffer: encode
 * writes offset, rotation and scale as nine doubles, then delay, the two flags and the auto-rotate
 * ordinal, and decode reads them back in that order. The constants are the presets the shrine and
 * spotlight senders pass.
 */
package com.caldanor.jujutsukaisenzone.photon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * Mount parameters for an owner-only photon effect, mirroring the mount-command
 * arguments.
 */
public record OwnerOnlyPhotonFxParams(Vec3 offset, Vec3 rotation, Vec3 scale, int delay,
                                      boolean forcedDeath, boolean allowMulti, int autoRotateOrdinal) {
    /**
     * Auto-rotate travels as a plain int; only 0 and 2 are named here, and KAI_SLASH is the only
     * preset using 2.
     */
    public static final int AUTO_ROTATE_NONE = 0;
    public static final int AUTO_ROTATE_LOOK = 2;

    public static final OwnerOnlyPhotonFxParams KAI_SLASH = new OwnerOnlyPhotonFxParams(
            Vec3.f_82478_,
            Vec3.f_82478_,
            new Vec3(1.0, 1.0, 1.0),
            0,
            false,
            false,
            AUTO_ROTATE_LOOK
    );

    /**
     * Same as KAI_SLASH except that scale is halved to 0.5 on each axis and auto-rotate is off.
     */
    public static final OwnerOnlyPhotonFxParams HACHI = new OwnerOnlyPhotonFxParams(
            Vec3.f_82478_,
            Vec3.f_82478_,
            new Vec3(0.5, 0.5, 0.5),
            0,
            false,
            false,
            AUTO_ROTATE_NONE
    );

    public static final OwnerOnlyPhotonFxParams DOMAIN_DEFAULT = new OwnerOnlyPhotonFxParams(
            Vec3.f_82478_,
            Vec3.f_82478_,
            new Vec3(1.0, 1.0, 1.0),
            0,
            false,
            false,
            AUTO_ROTATE_NONE
    );

    /**
     * The only preset with forcedDeath set to true; otherwise identical to DOMAIN_DEFAULT.
     */
    public static final OwnerOnlyPhotonFxParams SPOTLIGHT = new OwnerOnlyPhotonFxParams(
            Vec3.f_82478_,
            Vec3.f_82478_,
            new Vec3(1.0, 1.0, 1.0),
            0,
            true,
            false,
            AUTO_ROTATE_NONE
    );

    /**
     * Field order here is the wire format, so adding or moving a field means changing encode and
     * decode together.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeDouble(offset.f_82479_);
        buffer.writeDouble(offset.f_82480_);
        buffer.writeDouble(offset.f_82481_);
        buffer.writeDouble(rotation.f_82479_);
        buffer.writeDouble(rotation.f_82480_);
        buffer.writeDouble(rotation.f_82481_);
        buffer.writeDouble(scale.f_82479_);
        buffer.writeDouble(scale.f_82480_);
        buffer.writeDouble(scale.f_82481_);
        buffer.m_130130_(delay);
        buffer.writeBoolean(forcedDeath);
        buffer.writeBoolean(allowMulti);
        buffer.m_130130_(autoRotateOrdinal);
    }

    public static OwnerOnlyPhotonFxParams decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the nine readDouble calls fill
        // offset, rotation and scale in the order encode wrote them.
        return new OwnerOnlyPhotonFxParams(
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_()
        );
    }
}
