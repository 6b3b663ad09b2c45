// Stand-in for de.anwender.mcg.anatomy.AnatomyProfiles: only the members this mod calls.
package de.anwender.mcg.anatomy;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public class AnatomyProfiles {
    /** MCG's built-in humanoid plan: every part can go, and the head takes the life with it. */
    private static final AnatomyProfile HUMANOID = new AnatomyProfile("humanoid", EnumSet.allOf(BodyPart.class), true);

    /** No data-pack profiles are loaded here, so every living entity gets the humanoid plan. */
    public static Optional<AnatomyProfile> resolve(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(HUMANOID);
    }
}
