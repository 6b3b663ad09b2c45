// Stand-in for net.minecraft.world.entity.player.Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: inventory and hands, abilities, food, cooldowns, experience levels, its inventory menu (f_36095_) and open menu (f_36096_). */
public class Player extends LivingEntity {
    /** Forge: the part of the persistent data that survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int experienceLevel;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        // Taken straight from the profile; the game derives an offline id from the name when the
        // profile has none.
        this.uuid = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public GameProfile m_36316_() { return gameProfile; }

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public String m_6302_() { return gameProfile.getName(); }

    /** Creative is the game mode whose abilities allow instant building. */
    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean isCreative() { return m_7500_(); }
    /**
     * The game's version also refuses drowning, fall, fire and freeze damage when the matching
     * game rule is off; this one does not.
     */
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }

    public void m_6749_(int levels) {
        // The game also resets progress and total experience at zero and plays a level-up sound on
        // reaching a multiple of five.
        this.f_36078_ = Math.max(0, f_36078_ + levels);
        this.experienceLevel = f_36078_;
    }

    public boolean m_142265_(Level level, BlockPos pos) { return true; }

    public void m_5661_(Component message, boolean actionBar) { }

    public void m_36246_(Stat<?> stat) { }
    public void m_6278_(Stat<?> stat, int amount) { }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { m_6330_(sound, source, volume, pitch); }

    public void m_6915_() { this.f_36096_ = f_36095_; }

    /** A stack thrown from the eyes, as an item entity not yet added to the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        // Under Forge the game posts an item toss event and spawns the entity, with a 40-tick
        // pickup delay and throw motion; nothing of that here.
        return new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    /** Forge's player tick events wrap the tick, START before and END after. */
    @Override
    public void tick() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.tick();
        cooldowns.m_41518_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    /** A flying player keeps its height: its rise or fall only slows, as the game's flight does. */
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        double rise = m_20184_().f_82480_;
        super.m_7023_(input);
        if (abilities.f_35935_ && !m_20159_()) m_20334_(m_20184_().f_82479_, rise * 0.6, m_20184_().f_82481_);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        // The inventory, slot by slot, by item id, count and the stack's own tag.
        net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) continue;
            net.minecraft.nbt.CompoundTag item = new net.minecraft.nbt.CompoundTag();
            // Slots are saved as 0 to 40; the game saves armor as 100 to 103 and the offhand as
            // 150, so the two formats differ.
            item.m_128344_("Slot", (byte) slot);
            item.m_128359_("id", String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
            item.m_128344_("Count", (byte) stack.m_41613_());
            if (stack.m_41783_() != null) item.m_128365_("tag", stack.m_41783_().m_6426_());
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.experienceLevel = f_36078_;
        net.minecraft.nbt.ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            net.minecraft.nbt.CompoundTag item = items.m_128728_(i);
            net.minecraft.world.item.Item type = net.minecraftforge.registries.ForgeRegistries.ITEMS
                    .getValue(new net.minecraft.resources.ResourceLocation(item.m_128461_("id")));
            if (type == null) continue;
            ItemStack stack = new ItemStack(type, item.m_128445_("Count"));
            net.minecraft.nbt.CompoundTag stackTag = item.m_128469_("tag");
            for (String key : stackTag.m_128431_()) stack.m_41784_().m_128365_(key, stackTag.m_128423_(key));
            inventory.m_6836_(item.m_128445_("Slot") & 0xFF, stack);
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
