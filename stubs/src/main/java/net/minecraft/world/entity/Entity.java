// Stand-in for net.minecraft.world.entity.Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * A plain entity: id, UUID, position, rotation, motion and bounding box are kept as fields; moving
 * collides with solid blocks (see m_6478_), and gravity is the subclasses' part, as in the game. The host ticks an entity through m_8119_(), which calls tick(): mod
 * classes override either name. The same pairing holds for the other plain/SRG twins below.
 */
public class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean silent;
    private boolean customNameVisible;
    private boolean sprinting;
    private Component customName;
    private Pose pose = Pose.STANDING;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    protected final SynchedEntityData entityData;
    public int f_19797_;
    public int tickCount;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float yRotO;
    public float f_19860_;
    public float f_19789_;
    public boolean f_19812_;
    public boolean hasImpulse;
    public boolean f_19864_;
    public boolean hurtMarked;
    public boolean f_19794_;
    public boolean f_19850_;
    public boolean noPhysics;
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.deltaMovement = Vec3.f_82478_;
        // A null type is accepted here, with a 0.6 by 1.8 size; Minecraft's reads the size from
        // the type.
        this.dimensions = type != null ? type.m_20680_() : EntityDimensions.m_20398_(0.6F, 1.8F);
        // Always 0.85 of the height here and in m_6210_; Minecraft asks an overridable per-pose
        // eye height.
        this.eyeHeight = this.dimensions.f_20378_ * 0.85F;
        this.bb = this.dimensions.m_20393_(0.0, 0.0, 0.0);
        this.f_19804_ = new SynchedEntityData(this);
        this.entityData = f_19804_;
        this.m_8097_();
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public String m_6302_() { return uuid.toString(); }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type != null ? type.m_20675_() : "entity.unknown");
    }
    public Component m_5446_() { return m_7755_(); }
    public boolean m_8077_() { return customName != null; }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    // ---- level ----
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public MinecraftServer getServer() { return m_20194_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public DamageSources damageSources() { return m_269291_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public RandomSource getRandom() { return m_217043_(); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CommandSourceStack m_20203_() {
        // Permission level 4 here; a plain entity has level 0 in Minecraft.
        return new CommandSourceStack(this, m_20182_(), new Vec2(xRot, yRot),
                level instanceof ServerLevel server ? server : null, 4, m_7755_().getString(), m_5446_(), m_20194_(), this);
    }
    /**
     * Always false; Minecraft's compares the entity's level, so level 0 passes.
     */
    public boolean m_20310_(int level) { return false; }
    @Override public void m_213846_(Component message) { }
    @Override public boolean m_6999_() { return false; }
    @Override public boolean m_7028_() { return false; }
    @Override public boolean m_6102_() { return true; }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int getBlockY() { return m_146904_(); }
    public double m_20188_() { return y + eyeHeight; }
    public double getEyeY() { return m_20188_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partialTick) {
        double px = f_19854_ + (x - f_19854_) * partialTick;
        double py = f_19855_ + (y - f_19855_) * partialTick + eyeHeight;
        double pz = f_19856_ + (z - f_19856_) * partialTick;
        return new Vec3(px, py, pz);
    }
    public Vec3 getEyePosition(float partialTick) { return m_20299_(partialTick); }
    /** getRandomX / getRandomY / getRandomZ: a random point of the bounding box. */
    public double m_20208_(double scale) { return x + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale; }
    public double m_20187_() { return y + m_20206_() * f_19796_.m_188500_(); }
    public double m_20262_(double scale) { return z + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale; }
    /** playSound: no sound here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (x - f_19854_) * partialTick, f_19855_ + (y - f_19855_) * partialTick,
                f_19856_ + (z - f_19856_) * partialTick);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = this.f_19790_ = x;
        this.f_19855_ = this.f_19791_ = y;
        this.f_19856_ = this.f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /** Teleport within the entity's own level; another level is refused here (ServerPlayer handles it). */
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Minecraft's plain Entity instead moves a copy of itself to the other level and returns
        // true.
        if (level != this.level) return false;
        m_7678_(x, y, z, yRot, xRot);
        m_5616_(yRot);
        return true;
    }
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Neither angle is wrapped into -180 to 180 here, unlike Minecraft's.
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(yRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    // ---- rotation ----
    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void setYRot(float yRot) { m_146922_(yRot); }
    public float m_146909_() { return xRot; }
    public float getXRot() { return m_146909_(); }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) { }
    public void setYHeadRot(float yHeadRot) { m_5616_(yHeadRot); }
    public void m_5618_(float yBodyRot) { }
    public Direction m_6350_() {
        int index = (int) Math.floor(yRot / 90.0F + 0.5F) & 3;
        return switch (index) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * partialTick is ignored here and in m_20289_; Minecraft's blends from last tick's rotation.
     */
    public Vec3 m_20252_(float partialTick) {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }
    public Vec3 m_20289_(float partialTick) {
        double pitch = (xRot - 90.0F) * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_20299_(partialTick);
        Vec3 end = eye.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public void setDeltaMovement(Vec3 motion) { m_20256_(motion); }
    /**
     * Moves by delta, stopped by solid blocks axis by axis (y, then x, then z) as the game's move is:
     * a blocked axis loses its motion, a fall stopped by a block leaves the entity on the ground, and
     * the distance fallen is counted until it lands (then causeFallDamage gets it).
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        if (noPhysics || f_19794_) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        // Any block passing m_280555_ is a full cube here; Minecraft uses real block shapes,
        // entity colliders and the world border, and steps up ledges.
        double dy = collide(bb, 1, delta.f_82480_);
        // Minecraft takes z before x when the z motion is larger.
        double dx = collide(bb.m_82386_(0.0, dy, 0.0), 0, delta.f_82479_);
        double dz = collide(bb.m_82386_(dx, dy, 0.0), 2, delta.f_82481_);
        m_6034_(x + dx, y + dy, z + dz);
        boolean blockedY = dy != delta.f_82480_;
        this.onGround = blockedY && delta.f_82480_ < 0.0;
        Vec3 motion = deltaMovement;
        m_20334_(dx != delta.f_82479_ ? 0.0 : motion.f_82479_, blockedY ? 0.0 : motion.f_82480_, dz != delta.f_82481_ ? 0.0 : motion.f_82481_);
        if (onGround) {
            if (f_19789_ > 0.0F) causeFallDamage(f_19789_, 1.0F, level.m_269111_().fall());
            m_183634_();
        } else if (dy < 0.0) {
            this.f_19789_ -= (float) dy;
        }
    }

    /** How far the box can go along the axis (0 x, 1 y, 2 z) before a solid block stops it. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        AABB swept = box.m_82363_(axis == 0 ? d : 0.0, axis == 1 ? d : 0.0, axis == 2 ? d : 0.0);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int bx = (int) Math.floor(swept.minX); bx < Math.ceil(swept.maxX); bx++)
            for (int by = (int) Math.floor(swept.minY); by < Math.ceil(swept.maxY); by++)
                for (int bz = (int) Math.floor(swept.minZ); bz < Math.ceil(swept.maxZ); bz++) {
                    if (!level.m_8055_(cursor.m_122178_(bx, by, bz)).m_280555_()) continue;
                    double low = axis == 0 ? bx : axis == 1 ? by : bz;
                    double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (d > 0.0 && low >= max - 1.0E-7) d = Math.min(d, low - max);
                    else if (d < 0.0 && low + 1.0 <= min + 1.0E-7) d = Math.max(d, low + 1.0 - min);
                }
        return d;
    }

    /** Landing after a fall: a plain entity takes no damage from it. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public void move(MoverType type, Vec3 delta) { m_6478_(type, delta); }
    public void push(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }
    public void m_5997_(double x, double y, double z) { push(x, y, z); }
    /**
     * Empty here; Minecraft's pushes two overlapping entities apart.
     */
    public void push(Entity entity) { }
    public void m_7334_(Entity entity) { push(entity); }
    public boolean isPushable() { return false; }
    public boolean m_6094_() { return isPushable(); }
    public boolean isPickable() { return false; }
    public boolean m_6087_() { return isPickable(); }
    public boolean canBeCollidedWith() { return false; }
    public boolean m_5829_() { return canBeCollidedWith(); }
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public void m_183634_() { this.f_19789_ = 0.0F; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void setNoGravity(boolean noGravity) { m_20242_(noGravity); }
    public boolean m_20068_() { return noGravity; }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float getBbHeight() { return m_20206_(); }
    public float m_20192_() { return eyeHeight; }
    public Pose m_20089_() { return pose; }
    /**
     * Only stores the pose; Minecraft's refreshes the dimensions through its synced-data update,
     * as m_7350_ does not here.
     */
    public void m_20124_(Pose pose) { this.pose = pose; }
    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.m_20680_() : dimensions; }
    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void refreshDimensions() { m_6210_(); }

    // ---- distance ----
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ---- flags ----
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setInvulnerable(boolean invulnerable) { m_20331_(invulnerable); }
    public boolean m_142065_() { return true; }
    /** A plain entity takes no damage; living entities override this with the Forge chain. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6673_(source)) this.f_19864_ = true;
        return false;
    }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    /**
     * Minecraft's still lets through sources tagged to bypass invulnerability and creative
     * players' hits.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }
    /** No teams exist here, so no one is allied. */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_20152_() { return true; }
    public void m_20254_(int seconds) { this.remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }
    public boolean m_146890_() { return ticksFrozen >= 140; }

    // ---- riding ----
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
    /**
     * No check, even unforced, that this may ride the vehicle or that it takes a passenger, unlike
     * Minecraft's.
     */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_19956_(this, Entity::m_6034_);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    public void m_19956_(Entity passenger, MoveFunction move) {
        // Minecraft's adds overridable riding offsets of vehicle and passenger, which give this
        // same point for plain entities.
        move.m_20372_(passenger, x, y + dimensions.f_20378_ * 0.75, z);
    }

    // ---- life ----
    public boolean m_6084_() { return removalReason == null; }
    /** interact: a right-click on this entity; a plain entity passes it on to the held item. */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public boolean isRemoved() { return m_213877_(); }
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Minecraft's dismounts only for reasons that destroy the entity, and also tells the level
        // of the removal.
        m_8127_();
        for (Entity passenger : m_20197_()) passenger.m_8127_();
    }
    public void m_142687_(RemovalReason reason) { remove(reason); }
    /** unsetRemoved: back in a level after a dimension change. */
    public void m_146912_() { removalReason = null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    /**
     * Minecraft's also gives false for a passenger, and for a vehicle whose only passenger is a
     * player.
     */
    public boolean shouldBeSaved() { return removalReason == null || removalReason.m_146966_(); }

    /** Drops the stack here as an item entity added to the level. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        // Unlike Minecraft's, sets no pickup delay and ignores Forge's captured-drops list.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // ---- tick ----
    public void m_8119_() { tick(); }
    public void tick() { baseTick(); }
    /**
     * In Minecraft the level advances the tick count and old position before tick, and baseTick
     * also handles water, lava, portals and falling below the world.
     */
    protected void baseTick() {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19859_ = this.yRotO = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
        this.tickCount++;
        if (f_19802_ > 0) f_19802_--;
        // Fire only counts down here; Minecraft's hurts the entity every 20 ticks, or drains
        // faster if it is fire-immune.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null) vehicle.m_19956_(this, Entity::m_6034_);
    }

    // ---- synched data and save ----
    protected void defineSynchedData() { }
    protected void m_8097_() { defineSynchedData(); }
    public void m_7350_(EntityDataAccessor<?> key) { }
    protected void readAdditionalSaveData(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }
    protected void addAdditionalSaveData(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }

    /** Writes what a save keeps (for the host's save and relog): position, rotation, UUID, the invulnerable flag, Forge data and the subclass's own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Unlike a Minecraft save, position and rotation are separate keys, not Pos and Rotation
        // lists, and motion, fire, name and more are left out.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL
    }

    /**
     * Only the save flag here; Minecraft's reasons also tell whether the entity is destroyed.
     */
    public enum RemovalReason {
        KILLED(false),
        DISCARDED(false),
        UNLOADED_TO_CHUNK(true),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean save;

        RemovalReason(boolean save) {
            this.save = save;
        }

        public boolean m_146966_() { return save; }
    }
}
