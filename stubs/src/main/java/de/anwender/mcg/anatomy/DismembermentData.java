// Stand-in for de.anwender.mcg.anatomy.DismembermentData: only the members this mod calls.
package de.anwender.mcg.anatomy;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** The parts each entity has lost, and which entities bleed. */
public class DismembermentData {
    private static final Map<LivingEntity, Set<BodyPart>> MISSING = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<LivingEntity> BLEEDING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean isMissing(LivingEntity entity, BodyPart part) {
        Set<BodyPart> missing = MISSING.get(entity);
        return missing != null && missing.contains(part);
    }

    /** Removes the part; false when it was already gone. */
    public static boolean sever(LivingEntity entity, BodyPart part) {
        return MISSING.computeIfAbsent(entity, e -> EnumSet.noneOf(BodyPart.class)).add(part);
    }

    public static void startBleeding(LivingEntity entity) {
        BLEEDING.add(entity);
    }
}
