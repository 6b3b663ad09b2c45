// Stand-in for de.anwender.mcg.entity.SeveredPartEntity: only the members this mod calls.
package de.anwender.mcg.entity;

import de.anwender.mcg.anatomy.BodyPart;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class SeveredPartEntity {
    /** Drops the severed part as a prop entity; that prop is only visual and is not made here. */
    public static void spawn(ServerLevel level, LivingEntity from, BodyPart part, String bodyPlan) {
    }
}
