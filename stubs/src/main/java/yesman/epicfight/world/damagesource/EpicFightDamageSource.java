// Stand-in for yesman.epicfight.world.damagesource.EpicFightDamageSource: only the members this mod calls.
package yesman.epicfight.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Damage dealt by an Epic Fight attack; a basic attack is one from the ordinary attack combo. */
public class EpicFightDamageSource extends DamageSource {
    private final boolean basicAttack;

    public EpicFightDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, boolean basicAttack) {
        super(type, directEntity, causingEntity);
        this.basicAttack = basicAttack;
    }

    public boolean isBasicAttack() {
        return basicAttack;
    }
}
