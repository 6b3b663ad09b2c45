/*
 * Pulls the owning player toward their first live toad shikigami. cast checks the request, draws a
 * particle tongue, and then either places the owner at a far toad at once or stores a tick
 * countdown and the toad's id in the owner's persistent data. tickPlayer is called per player;
 * while both keys are present, it reads them each tick and steers the owner toward the toad. The
 * pull stops when the count runs out, the toad is lost, or the owner is within one block. clear
 * removes both keys, so every stop leaves no partial state behind.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class ToadPullLogic {
    /**
     * Persistent-data keys shared by cast, tickPlayer and clear; tickPlayer acts only when the
     * count is positive and the toad id is present.
     */
    public static final String TAG_PULL_TICKS = "jujutsukaisenzone_toad_pull_ticks";
    public static final String TAG_PULL_TOAD = "jujutsukaisenzone_toad_pull_toad";

    /**
     * Stored countdown; because tickPlayer decrements before moving, 12 gives at most 11 ticks of
     * pull.
     */
    private static final int PULL_TICKS = 12;
    private static final double SNAP_DISTANCE = 22.0;

    private ToadPullLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        // Only PLAYER casts go ahead; any other source returns false with no effect.
        if (source != ShikigamiAbilitySource.PLAYER) {
            return false;
        }
        Mob toad = ToadSupport.firstToad(owner);
        if (toad == null) {
            owner.m_5661_(Component.m_237113_("\u8766\u87c7 \u00b7 \u7275\u5f15\uff1a\u573a\u4e0a\u6ca1\u6709\u8766\u87c7").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (owner.m_20202_() != null) {
            owner.m_8127_();
        }
        ServerLevel level = owner.m_284548_();
        tongueParticles(level, toad.m_20182_().m_82520_(0, 0.4, 0), owner.m_20182_().m_82520_(0, 1.0, 0));
        double distSq = owner.m_20280_(toad);
        // Both sides are squared, so the threshold is 22 blocks (484 squared). Beyond it the owner
        // is set 0.2 above the toad and no countdown is armed.
        if (distSq > SNAP_DISTANCE * SNAP_DISTANCE) {
            owner.m_6021_(toad.m_20185_(), toad.m_20186_() + 0.2, toad.m_20189_());
            owner.f_19864_ = true;
            owner.m_5661_(Component.m_237113_("\u8766\u87c7 \u00b7 \u7275\u5f15").m_130940_(ChatFormatting.GREEN), true);
            return true;
        }
        // Nearer toads get the gradual pull instead; arming both keys here is what makes
        // tickPlayer act.
        owner.getPersistentData().m_128405_(TAG_PULL_TICKS, PULL_TICKS);
        owner.getPersistentData().m_128362_(TAG_PULL_TOAD, toad.m_20148_());
        owner.m_5661_(Component.m_237113_("\u8766\u87c7 \u00b7 \u7275\u5f15").m_130940_(ChatFormatting.GREEN), true);
        return true;
    }

    public static void tickPlayer(ServerPlayer owner) {
        if (owner == null || owner.m_9236_().f_46443_) {
            return;
        }
        int remain = owner.getPersistentData().m_128451_(TAG_PULL_TICKS);
        if (remain <= 0 || !owner.getPersistentData().m_128403_(TAG_PULL_TOAD)) {
            return;
        }
        // Decrement first: a stored 1 clears without moving, so movement happens with remain
        // values 11 down to 1.
        if (--remain <= 0) {
            clear(owner);
            return;
        }
        owner.getPersistentData().m_128405_(TAG_PULL_TICKS, remain);
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Resolves the stored toad id in this level; anything that is not a Mob passing m_6084_
        // and ToadSupport.isToad ends the pull.
        Entity entity = level.m_8791_(owner.getPersistentData().m_128342_(TAG_PULL_TOAD));
        if (!(entity instanceof Mob toad) || !toad.m_6084_() || !ToadSupport.isToad(toad)) {
            clear(owner);
            return;
        }
        Vec3 dest = toad.m_20182_().m_82520_(0, 0.15, 0);
        Vec3 delta = dest.m_82546_(owner.m_20182_());
        double distSq = delta.m_82556_();
        // Within one block (squared distance under 1.0), the pull ends early.
        if (distSq < 1.0) {
            clear(owner);
            return;
        }
        // The last three moving ticks (remain 3, 2, 1) use 1.35 instead of 0.95.
        double speed = remain <= 3 ? 1.35 : 0.95;
        // The vector passed here is the unit direction to a point 0.15 above the toad, times
        // speed; it does not include the owner's current motion.
        owner.m_20256_(delta.m_82541_().m_82490_(speed));
        owner.f_19864_ = true;
        owner.f_19789_ = 0;
        level.m_8767_(ParticleTypes.f_123753_, owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_(), 2, 0.1, 0.1, 0.1, 0);
    }

    private static void clear(ServerPlayer owner) {
        owner.getPersistentData().m_128473_(TAG_PULL_TICKS);
        owner.getPersistentData().m_128473_(TAG_PULL_TOAD);
    }

    /**
     * Draws a dotted line of max(10, floor(len*4)) particles spaced len/count apart, starting at
     * from and stopping one step short of to. For example, len 5 gives 20 particles 0.25 apart,
     * and len 1 gives 10 particles 0.1 apart. Lines shorter than 0.001 draw nothing.
     */
    private static void tongueParticles(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        if (len < 1.0E-3) {
            return;
        }
        int count = Math.max(10, (int) (len * 4));
        Vec3 step = delta.m_82490_(1.0 / count);
        Vec3 pos = from;
        for (int i = 0; i < count; i++) {
            level.m_8767_(ParticleTypes.f_123753_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0);
            pos = pos.m_82549_(step);
        }
    }
}
