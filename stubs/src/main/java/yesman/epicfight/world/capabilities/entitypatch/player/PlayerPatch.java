// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * A player's patch: battle (Epic Fight) or vanilla mode, stamina and event listeners. The mode is
 * kept per player UUID, so the server's and the client's patch of a player agree, as Epic Fight's
 * sync makes them.
 */
public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private static final Map<UUID, Boolean> EPIC_FIGHT_MODE = new ConcurrentHashMap<>();
    /** Epic Fight's default maximum stamina. */
    private static final float MAX_STAMINA = 15.0F;
    /** The ticks without an action before stamina starts to come back, and what comes back each tick after. */
    private static final int REGEN_PAUSE = 30;
    private static final float REGEN_PER_TICK = MAX_STAMINA / 100.0F;

    protected final PlayerEventListener eventListener = new PlayerEventListener();
    protected float stamina = MAX_STAMINA;
    protected int tickSinceLastAction;

    public boolean isEpicFightMode() {
        return EPIC_FIGHT_MODE.getOrDefault(original.m_20148_(), false);
    }

    public void toEpicFightMode(boolean synchronize) {
        EPIC_FIGHT_MODE.put(original.m_20148_(), true);
    }

    public void toVanillaMode(boolean synchronize) {
        EPIC_FIGHT_MODE.put(original.m_20148_(), false);
    }

    public float getStamina() {
        return stamina;
    }

    public void setStamina(float value) {
        this.stamina = Math.max(0.0F, Math.min(MAX_STAMINA, value));
    }

    public boolean hasStamina(float amount) {
        return stamina >= amount;
    }

    /** The stamina an action costs; armour weight would raise it, and none is counted here. */
    public float getModifiedStaminaConsume(float amount) {
        return amount;
    }

    /** Restarts the count of ticks since the last action (stamina regenerates after a pause). */
    public void resetActionTick() {
        this.tickSinceLastAction = 0;
    }

    /** One tick of the player: after a pause without an action, stamina comes back up to the maximum. */
    public void tick() {
        if (++tickSinceLastAction > REGEN_PAUSE) setStamina(stamina + REGEN_PER_TICK);
    }

    public PlayerEventListener getEventListener() {
        return eventListener;
    }

    /** Picks the living-motion animations for the held item; animations do nothing here. */
    public void modifyLivingMotionByCurrentItem(boolean synchronize) {
    }
}
