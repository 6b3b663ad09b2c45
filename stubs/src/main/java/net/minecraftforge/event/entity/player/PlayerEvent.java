// Stand-in for net.minecraftforge.event.entity.player.PlayerEvent: only the members this mod calls.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    /** The speed a player breaks a block at; cancelling stops the breaking. */
    public static class BreakSpeed extends PlayerEvent {
        private float newSpeed;

        /**
         * State, original speed and pos are dropped here except that the original speed seeds
         * newSpeed; Forge's event keeps them behind getState, getOriginalSpeed and getPosition.
         */
        public BreakSpeed(Player player, BlockState state, float original, Optional<BlockPos> pos) {
            super(player);
            this.newSpeed = original;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float newSpeed) {
            this.newSpeed = newSpeed;
        }
    }

    /** A new player object replaces the old one (respawn, or return from the End). */
    public static class Clone extends PlayerEvent {
        private final Player original;

        /**
         * wasDeath is dropped in this stub; Forge's event returns it from isWasDeath.
         */
        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
        }

        public Player getOriginal() {
            return original;
        }
    }

    public static class ItemPickupEvent extends PlayerEvent {
        /**
         * Both arguments after the player are dropped; Forge's event returns them from
         * getOriginalEntity and getStack.
         */
        public ItemPickupEvent(Player player, ItemEntity entPickedUp, ItemStack stack) {
            super(player);
        }
    }

    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;

        public ItemCraftedEvent(Player player, ItemStack crafted, Container craftMatrix) {
            super(player);
            this.crafting = crafted;
        }

        public ItemStack getCrafting() {
            return crafting;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * endConquered is dropped; Forge's event returns it from isEndConquered.
         */
        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> fromDim;
        private final ResourceKey<Level> toDim;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
            super(player);
            this.fromDim = fromDim;
            this.toDim = toDim;
        }

        public ResourceKey<Level> getFrom() {
            return fromDim;
        }

        public ResourceKey<Level> getTo() {
            return toDim;
        }
    }

    /** A player starts to see (track) another entity. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
