/*
 * Defines an immovable, invulnerable entity that is saved with the world. On its first server tick
 * it plays a rise animation only if solid ground lies under its bounding box. At tick 110 it fills
 * the air cells in its top block layer with level-15 light blocks. It records the placed positions
 * and saves them, so that server-side removal can turn cells that still hold light back into their
 * recorded state. The rise decision reaches clients through a synced boolean that the animation
 * predicate reads. Saved flags stop either one-shot step from running again for a reloaded shrine.
 */
package com.caldanor.jujutsukaisenzone.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DemonSubduingShrineEntity extends Entity implements GeoEntity {

    /**
     * thenPlay runs the rise once rather than looping it.
     */
    private static final RawAnimation SHRINE_RISES_ANIM = RawAnimation.begin().thenPlay("shrine_rises");

    private static final EntityDataAccessor<Boolean> DATA_PLAY_RISE_ANIM = SynchedEntityData
            .defineId(DemonSubduingShrineEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String TAG_PLAY_RISE_ANIM = "PlayRiseAnim";
    private static final String TAG_RISE_ANIM_EVALUATED = "RiseAnimEvaluated";
    private static final String TAG_LIGHT_BLOCKS_PLACED = "LightBlocksPlaced";
    private static final String TAG_PLACED_LIGHT_BLOCKS = "PlacedLightBlocks";

    /**
     * Light block at its maximum level. Flag 3 combines a neighbour update with sending the change
     * to clients.
     */
    private static final BlockState LIGHT_BLOCK_STATE = Blocks.LIGHT.defaultBlockState()
            .setValue(LightBlock.LEVEL, 15);
    private static final int LIGHT_BLOCK_UPDATE_FLAGS = 3;
    private static final int LIGHT_BLOCK_PLACE_DELAY_TICKS = 110;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Maps each position filled with light to the block state it replaced. Only air cells are ever
     * recorded.
     */
    private final Map<BlockPos, BlockState> placedLightBlocks = new HashMap<>();
    private boolean riseAnimEvaluated;
    private boolean lightBlocksPlaced;

    public DemonSubduingShrineEntity(EntityType<? extends DemonSubduingShrineEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.hasImpulse = true;
    }

    /**
     * Clients only animate and return early. Both one-shot steps use exact tick equality, so each
     * gets a single chance, guarded by its flag.
     */
    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide()) {
            return;
        }

        if (this.tickCount == 1 && !this.riseAnimEvaluated) {
            this.evaluateRiseAnimation();
        }

        if (this.tickCount == LIGHT_BLOCK_PLACE_DELAY_TICKS && !this.lightBlocksPlaced) {
            this.placeLightBlocksAtSelf();
        }

        this.setDeltaMovement(Vec3.ZERO);
        this.move(MoverType.SELF, Vec3.ZERO);
    }

    /**
     * Runs before the superclass removal and only on the server, where block changes are made.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!this.level().isClientSide()) {
            this.restoreLightBlocks();
        }
        super.remove(reason);
    }

    /**
     * The flag is set before any placement, so the method runs at most once per shrine.
     * Subtracting 1e-7 keeps an edge that lies exactly on a block boundary from reaching into the
     * next cell. A box from x 10.0 to 12.0 covers cells 10 and 11, and a maxY of 3.0 gives layer
     * 2. Cells that are not air are skipped and never recorded.
     */
    private void placeLightBlocksAtSelf() {
        this.lightBlocksPlaced = true;

        AABB box = this.getBoundingBox();
        int minX = Mth.floor(box.minX);
        int maxX = Mth.floor(box.maxX - 1.0E-7D);
        int topY = Mth.floor(box.maxY - 1.0E-7D);
        int minZ = Mth.floor(box.minZ);
        int maxZ = Mth.floor(box.maxZ - 1.0E-7D);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockPos pos = new BlockPos(x, topY, z);
                BlockState existing = this.level().getBlockState(pos);
                if (!existing.isAir()) {
                    continue;
                }
                this.placedLightBlocks.put(pos.immutable(), existing);
                this.level().setBlock(pos, LIGHT_BLOCK_STATE, LIGHT_BLOCK_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Only cells that still hold a light block are reverted, so blocks placed there later are
     * kept. Clearing the map makes a repeated call do nothing.
     */
    private void restoreLightBlocks() {
        if (this.placedLightBlocks.isEmpty()) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : this.placedLightBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if (this.level().getBlockState(pos).is(Blocks.LIGHT)) {
                this.level().setBlock(pos, entry.getValue(), LIGHT_BLOCK_UPDATE_FLAGS);
            }
        }
        this.placedLightBlocks.clear();
    }

    /**
     * Runs once; the flag is saved so a reloaded shrine keeps its original choice.
     */
    private void evaluateRiseAnimation() {
        boolean playRise = this.isSupportedByGround();
        this.entityData.set(DATA_PLAY_RISE_ANIM, playRise);
        this.riseAnimEvaluated = true;
    }

    /**
     * Checks the block layer directly under the box floor, so a minY of 64.0 or 64.5 both check y
     * 63. Below the minimum build height the result is false. Any cell that is not air and has a
     * non-empty collision shape counts as support; blocks without collision do not.
     */
    private boolean isSupportedByGround() {
        Level level = this.level();
        AABB box = this.getBoundingBox();
        int yBelow = Mth.floor(box.minY) - 1;
        if (yBelow < level.getMinBuildHeight()) {
            return false;
        }

        int minX = Mth.floor(box.minX);
        int maxX = Mth.floor(box.maxX - 1.0E-7D);
        int minZ = Mth.floor(box.minZ);
        int maxZ = Mth.floor(box.maxZ - 1.0E-7D);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockPos below = new BlockPos(x, yBelow, z);
                BlockState state = level.getBlockState(below);
                if (!state.isAir() && !state.getCollisionShape(level, below).isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return !this.isRemoved();
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public void push(double x, double y, double z) {
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_PLAY_RISE_ANIM, false);
    }

    /**
     * Rise data is applied only when the evaluated flag was saved. Otherwise the synced value
     * stays false and evaluation runs on the first tick. Missing keys read as false or as an empty
     * list.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.getBoolean(TAG_RISE_ANIM_EVALUATED)) {
            this.riseAnimEvaluated = true;
            this.entityData.set(DATA_PLAY_RISE_ANIM, tag.getBoolean(TAG_PLAY_RISE_ANIM));
        }
        this.lightBlocksPlaced = tag.getBoolean(TAG_LIGHT_BLOCKS_PLACED);
        this.placedLightBlocks.clear();
        ListTag lights = tag.getList(TAG_PLACED_LIGHT_BLOCKS, Tag.TAG_COMPOUND);
        for (int i = 0; i < lights.size(); i++) {
            // The replaced state is always air, so only the positions are saved.
            this.placedLightBlocks.put(NbtUtils.readBlockPos(lights.getCompound(i)), Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Only positions are written; the replaced states are rebuilt as air on load.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.riseAnimEvaluated) {
            tag.putBoolean(TAG_RISE_ANIM_EVALUATED, true);
            tag.putBoolean(TAG_PLAY_RISE_ANIM, this.entityData.get(DATA_PLAY_RISE_ANIM));
        }
        tag.putBoolean(TAG_LIGHT_BLOCKS_PLACED, this.lightBlocksPlaced);
        ListTag lights = new ListTag();
        for (BlockPos placed : this.placedLightBlocks.keySet()) {
            lights.add(NbtUtils.writeBlockPos(placed));
        }
        tag.put(TAG_PLACED_LIGHT_BLOCKS, lights);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, this::shrineRisesPredicate));
    }

    /**
     * A false flag stops the controller, so shrines that start off the ground show no rise.
     */
    private PlayState shrineRisesPredicate(AnimationState<DemonSubduingShrineEntity> state) {
        if (Boolean.TRUE.equals(this.entityData.get(DATA_PLAY_RISE_ANIM))) {
            state.getController().setAnimation(SHRINE_RISES_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
