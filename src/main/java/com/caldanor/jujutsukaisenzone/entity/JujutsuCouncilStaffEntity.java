/*
 * A stationary mob whose only variable state is its StaffRole, held as a synched string id. The
 * role sets both the name shown on the entity and the message sent to a player who interacts with
 * it. setStaffRole, the change hook m_7350_ and tag loading all lead to refreshRoleNameplate, so
 * the name follows the id. Its goals only face players or look around, and three overrides strip
 * horizontal velocity so it stays in place.
 */
package com.caldanor.jujutsukaisenzone.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class JujutsuCouncilStaffEntity extends Mob {

    /**
     * Distance given to LookAtPlayerGoal when it picks a player to face.
     */
    private static final float LOOK_RANGE = 8.0f;
    private static final String TAG_STAFF_ROLE = "StaffRole";
    /**
     * Holds the role id string rather than the enum itself, so the saved and synched value is
     * exactly what StaffRole.byId reads back.
     */
    private static final EntityDataAccessor<String> DATA_STAFF_ROLE = SynchedEntityData.m_135353_(
            JujutsuCouncilStaffEntity.class,
            EntityDataSerializers.f_135030_
    );

    public JujutsuCouncilStaffEntity(EntityType<? extends JujutsuCouncilStaffEntity> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20331_(true);
        // Sets the name right away from the role read through getStaffRole, which at this point is
        // the GENERIC id defined in m_8097_.
        this.refreshRoleNameplate();
    }

    /**
     * Builds on Mob.m_21552_ and overrides three attribute values for this type.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STAFF_ROLE, StaffRole.GENERIC.getId());
    }

    public StaffRole getStaffRole() {
        return StaffRole.byId(this.f_19804_.m_135370_(DATA_STAFF_ROLE));
    }

    public void setStaffRole(StaffRole staffRole) {
        // Null maps to GENERIC, so the synched string always holds a real role id.
        StaffRole resolved = staffRole == null ? StaffRole.GENERIC : staffRole;
        this.f_19804_.m_135381_(DATA_STAFF_ROLE, resolved.getId());
        this.refreshRoleNameplate();
    }

    private void refreshRoleNameplate() {
        // The name is a translation key, so each client shows it in its own language.
        this.m_6593_(Component.m_237115_(this.getStaffRole().translationKey()));
        this.m_20340_(true);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        // Only changes to the role accessor rebuild the name; other synched values pass straight
        // through.
        if (DATA_STAFF_ROLE.equals(accessor)) {
            this.refreshRoleNameplate();
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Always writes the resolved id, so even a GENERIC role is saved explicitly.
        compound.m_128359_(TAG_STAFF_ROLE, this.getStaffRole().getId());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // An unknown id in the tag falls back to GENERIC through byId. A missing key keeps the
        // current role and just refreshes the name.
        if (compound.m_128441_(TAG_STAFF_ROLE)) {
            this.setStaffRole(StaffRole.byId(compound.m_128461_(TAG_STAFF_ROLE)));
        } else {
            this.refreshRoleNameplate();
        }
    }

    @Override
    public Component m_7755_() {
        return Component.m_237115_(this.getStaffRole().translationKey());
    }

    @Override
    protected void m_8099_() {
        // The lower number wins: facing a player within LOOK_RANGE takes precedence over looking
        // around at random.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, LOOK_RANGE, 1.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Multiplying by (0, 1, 0) keeps only vertical velocity, so the entity can still fall but
        // horizontal motion from any source is dropped.
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
        this.f_20900_ = 0.0F;
        this.f_20901_ = 0.0F;
        this.f_20902_ = 0.0F;
    }

    @Override
    public void m_7023_(Vec3 motion) {
        // Ignores the requested motion and passes zero to super, then strips horizontal velocity
        // again.
        super.m_7023_(Vec3.f_82478_);
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12503_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12506_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12505_;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7334_(Entity pusher) {
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public void m_147240_(double strength, double ratioX, double ratioZ) {
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Turning toward the player runs on both sides. The sound and message are produced only
        // where f_46443_ is false, and the result reports success according to that same flag.
        this.m_21563_().m_24960_(player, 40.0F, 40.0F);
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12509_, SoundSource.NEUTRAL, 1.0F, this.m_6100_());
            player.m_213846_(Component.m_237115_(this.getStaffRole().interactMessageKey()));
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
}
