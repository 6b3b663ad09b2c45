// Stand-in for yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.datastruct.TypeFlexibleHashMap;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Epic Fight's data for a living entity: its stun shield, what it plays, its motion and the
 * capabilities of the items in its hands.
 */
public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected final Animator animator = new Animator();
    protected Armature armature;
    protected LivingMotions currentLivingMotion = LivingMotions.IDLE;
    protected EntityState state = new EntityState(new TypeFlexibleHashMap<>(false));
    private final Map<InteractionHand, CapabilityItem> holdingItemCapabilities = new EnumMap<>(InteractionHand.class);
    private float stunShield;
    private float maxStunShield;

    @Override
    public void onConstructed(T entity) {
        super.onConstructed(entity);
        this.armature = Armatures.getArmatureFor(this);
        initAnimator(animator);
    }

    /** Gives the animator the animation of each living motion. */
    public void initAnimator(Animator animator) {
    }

    public Animator getAnimator() {
        return animator;
    }

    public Armature getArmature() {
        return armature;
    }

    public EntityState getEntityState() {
        return state;
    }

    /** The model's turn to the entity's yaw. */
    public OpenMatrix4f getModelMatrix(float partialTicks) {
        // partialTicks is ignored in this stub, so the turn follows only the current yaw; Epic
        // Fight blends the previous and current yaw by it between ticks.
        return OpenMatrix4f.createRotatorDeg(-original.m_146908_(), Vec3f.Y_AXIS);
    }

    public float getStunShield() {
        return stunShield;
    }

    public void setStunShield(float value) {
        this.stunShield = Math.max(0.0F, value);
    }

    public float getMaxStunShield() {
        return maxStunShield;
    }

    public void setMaxStunShield(float value) {
        this.maxStunShield = Math.max(0.0F, value);
    }

    /**
     * This stub ignores transitionTimeModifier and starts the animation only on this side; Epic
     * Fight also sends it to the clients that track the entity.
     */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        animator.getPlayerFor(null).setPlayAnimation(animation);
    }

    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> animation) {
        animator.getPlayerFor(null).setPlayAnimation(animation);
    }

    /** Ends the animation if it is the one playing. */
    public void stopPlaying(AssetAccessor<? extends StaticAnimation> animation) {
        AnimationPlayer player = animator.getPlayerFor(animation);
        if (player.getAnimation() == animation) {
            player.markEnd();
        }
    }

    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return holdingItemCapabilities.getOrDefault(hand, CapabilityItem.EMPTY);
    }

    /** Records that the hand now holds newStack, whose capability is toChange. */
    public void updateHeldItem(CapabilityItem fromCap, CapabilityItem toChange, ItemStack from, ItemStack to, InteractionHand hand) {
        holdingItemCapabilities.put(hand, toChange == null ? CapabilityItem.EMPTY : toChange);
    }
}
