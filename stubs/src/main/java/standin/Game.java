// Stand-in for the Forge loader and the Minecraft game loop: the host that loads the mod as Forge would and
// lets a person play it from a terminal, one typed line at a time (see the README for the lines).
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.Difficulty;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

import com.stylizeddamage.StylizedDamage;

import team.creative.cmdcam.CMDCam;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;

public final class Game {
    static final String MOD_PACKAGE = "com.caldanor.jujutsukaisenzone";
    static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
    static final int GROUND_HALF_SIZE = 24;
    static final ProfilerFiller NO_PROFILER = new ProfilerFiller() { };

    final Minecraft minecraft = new Minecraft();
    final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    final RegistryAccess registryAccess = new RegistryAccess();
    final ClasspathResources resources = new ClasspathResources();
    final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
    final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent(minecraft.f_91066_);
    final Map<Item, List<IItemDecorator>> itemDecorators = new HashMap<>();
    MinecraftServer server;
    ServerPlayer player;
    LocalPlayer localPlayer;
    /** What the game keeps of the player between sessions (the player's save file). */
    CompoundTag savedPlayer;
    /** The keys a `hold` line keeps down. */
    final List<Integer> heldKeys = new ArrayList<>();
    /** The other players a `join` line logged in, by name (they have no client here). */
    final Map<String, ServerPlayer> others = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        Game game = new Game();
        game.start();
        game.login();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                game.run(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
                e.printStackTrace(System.out);
            }
        }
        game.logout();
        game.stop();
    }

    // ---------------------------------------------------------------- loading, as Forge does

    /** Loads the mod, fires the registry and lifecycle events and starts the integrated server. */
    public void start() {
        // Epic Fight registers its own attributes when it is constructed, before this mod.
        EpicFightAttributes.ATTRIBUTES.register(modBus);
        // It ticks each player's patch with the player: stamina comes back after a pause.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, event -> {
            if (event.getEntity() instanceof Player p && EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class) instanceof PlayerPatch<?> patch) patch.tick();
        });
        // StylizedDamage and CMDCam too; they then set themselves up on the lifecycle events.
        StylizedDamage.init(modBus);
        CMDCam.init(modBus);
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod class in " + MOD_PACKAGE));
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + modClass.getName(), e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) {
                // The annotation's sides and mod id are not checked, so every subscriber is
                // registered, client-only ones included; Forge skips a subscriber whose sides do
                // not include the running one.
                subscriber.bus().bus().get().register(c);
            }
        }

        Items.BY_ID.forEach(ForgeRegistries.ITEMS::register);
        EntityType.BY_ID.forEach(ForgeRegistries.ENTITY_TYPES::register);
        MobEffects.BY_ID.forEach(ForgeRegistries.MOB_EFFECTS::register);
        for (ResourceKey<? extends Registry<?>> key : List.of(ForgeRegistries.BLOCKS.getRegistryKey(),
                ForgeRegistries.ITEMS.getRegistryKey(), ForgeRegistries.MOB_EFFECTS.getRegistryKey(),
                ForgeRegistries.SOUND_EVENTS.getRegistryKey(), ForgeRegistries.ENTITY_TYPES.getRegistryKey(),
                ForgeRegistries.BLOCK_ENTITY_TYPES.getRegistryKey(), ForgeRegistries.ATTRIBUTES.getRegistryKey(),
                Registries.f_279569_, Registries.f_256938_)) {
            // RegisterEvent is posted only for these nine registries; Forge posts one for every
            // registry, so a mod registering into any other registry sees no event here.
            modBus.post(new RegisterEvent(key));
        }
        fireAttributeEvents();

        // Each setup event runs to its end on this thread; Forge hands FMLCommonSetupEvent and
        // FMLClientSetupEvent to mods in parallel, which is why work that needs the main thread
        // goes through enqueueWork there.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new EntityPatchRegistryEvent());
        modBus.post(new AnimationManager.AnimationRegistryEvent());
        modBus.post(keyMappings);
        modBus.post(new RegisterItemDecorationsEvent(itemDecorators));
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, new HashMap<>()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.m_91291_());
        entityRenderers.forEach((type, provider) ->
                minecraft.m_91290_().f_114362_.put(type, provider.m_174009_(context)));
        modBus.post(new FMLLoadCompleteEvent());

        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        loadDamageTypes();
        loadStructures();
        level(Level.f_46428_);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        List<PreparableReloadListener> listeners = new ArrayList<>(reload.getListeners());
        listeners.add(0, server.m_129889_());
        for (PreparableReloadListener listener : listeners) {
            // Both executors run each step at once on this thread and every listener finishes
            // before the next starts; the game prepares on background threads and applies on the
            // main one.
            listener.m_5540_(CompletableFuture::completedFuture, resources, NO_PROFILER, NO_PROFILER,
                    Runnable::run, Runnable::run).join();
        }
        minecraft.setResourceManager(resources);
    }

    void fireAttributeEvents() {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(created));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();
        builders.put(EntityType.f_20532_, new AttributeSupplier.Builder());
        created.forEach((type, supplier) -> builders.put(type, new AttributeSupplier.Builder(supplier)));
        modBus.post(new EntityAttributeModificationEvent(builders));
        builders.forEach((type, builder) -> DefaultAttributes.put(type, builder.m_22265_()));
    }

    /** The data pack's damage types and their tags go into the world's registry, as the game loads them. */
    void loadDamageTypes() {
        Registry<DamageType> registry = registryAccess.m_175515_(Registries.f_268580_);
        DamageTypes.bootstrap(registry);
        resources.m_214159_("damage_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json = readJson(resource).getAsJsonObject();
            ResourceLocation id = trim(file, "damage_type/");
            // Only message_id and exhaustion are read; the game's damage type data also carries
            // scaling, effects and death_message_type, and these keep their defaults here.
            Registry.register(registry, ResourceKey.m_135785_(Registries.f_268580_, id),
                    new DamageType(json.get("message_id").getAsString(),
                            json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
        });
        resources.m_214159_("tags/damage_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            TagKey<DamageType> tag = TagKey.m_203882_(Registries.f_268580_, trim(file, "tags/damage_type/"));
            for (JsonElement value : readJson(resource).getAsJsonObject().getAsJsonArray("values")) {
                // Each value is read as a plain id; the game's tag files also accept nested tags
                // written with a leading # and optional entries written as objects, and honour the
                // replace flag.
                registry.bindTag(tag, ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(value.getAsString())));
            }
        });
    }

    /** The vanilla villages (tagged as villages) and the data pack's structures go into the world's structure registry. */
    void loadStructures() {
        Registry<Structure> registry = registryAccess.m_175515_(Registries.f_256944_);
        for (String village : List.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga")) {
            ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(village));
            Registry.register(registry, key, new DataStructure(null, TerrainAdjustment.BEARD_THIN));
            registry.bindTag(StructureTags.f_215889_, key);
        }
        IForgeRegistry<StructureType<?>> types = new RegisterEvent(Registries.f_256938_).getForgeRegistry();
        resources.m_214159_("worldgen/structure", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json = readJson(resource).getAsJsonObject();
            Registry.register(registry, ResourceKey.m_135785_(Registries.f_256944_, trim(file, "worldgen/structure/")), new DataStructure(
                    types.getValue(new ResourceLocation(json.get("type").getAsString())),
                    TerrainAdjustment.valueOf(json.get("terrain_adaptation").getAsString().toUpperCase(Locale.ROOT))));
        });
    }

    /** A structure as the world's registry holds it from its data; the host places its starts, nothing generates it. */
    static final class DataStructure extends Structure {
        private final StructureType<?> type;

        DataStructure(StructureType<?> type, TerrainAdjustment terrain) {
            super(new StructureSettings(terrain));
            this.type = type;
        }

        @Override public Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
        @Override public StructureType<?> m_213658_() { return type; }
    }

    static ResourceLocation trim(ResourceLocation file, String folder) {
        String path = file.m_135815_();
        return new ResourceLocation(file.m_135827_(), path.substring(folder.length(), path.length() - ".json".length()));
    }

    static JsonElement readJson(Resource resource) {
        try (BufferedReader reader = resource.m_215508_()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's level for a dimension, made on first use; the overworld gets flat ground. */
    ServerLevel level(ResourceKey<Level> dimension) {
        ServerLevel level = server.m_129880_(dimension);
        if (level != null) return level;
        level = new ServerLevel(server, dimension, registryAccess);
        server.addLevel(dimension, level);
        int top = ground(level, -GROUND_HALF_SIZE, -GROUND_HALF_SIZE, GROUND_HALF_SIZE, GROUND_HALF_SIZE);
        level.m_8733_(new BlockPos(0, top + 1, 0), 0.0F);
        return level;
    }

    /** Flat ground over the columns x0..x1, z0..z1: bedrock and three layers of dirt; returns the top layer's y. */
    static int ground(ServerLevel level, int x0, int z0, int x1, int z1) {
        int top = level.m_141937_() + 3;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                level.m_7731_(new BlockPos(x, top - 3, z), Blocks.f_50752_.m_49966_(), 2);
                for (int y = top - 2; y <= top; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50493_.m_49966_(), 2);
                }
            }
        }
        return top;
    }

    /** A start of the structure at x z in the player's level, 48 blocks across over flat ground (its templates are not here). */
    void placeStructure(ResourceLocation id, int x, int z) {
        Structure structure = registryAccess.m_175515_(Registries.f_256944_).m_7745_(id);
        if (structure == null) {
            System.out.println("[host] no structure " + id);
            return;
        }
        ServerLevel level = player.m_284548_();
        int top = ground(level, x - 24, z - 24, x + 24, z + 24);
        BoundingBox box = new BoundingBox(x - 24, top, z - 24, x + 24, top + 32, z + 24);
        level.m_215010_().addStart(new ChunkPos(new BlockPos(x, top, z)), new StructureStart(structure, List.of(new PoolElementStructurePiece(null, box))));
        System.out.println("[host] structure " + id + " placed, bounds " + box);
    }

    /** The mod's classes, found as Forge's scan would find them. */
    static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        String folder = MOD_PACKAGE.replace('.', '/');
        try {
            // Only directories on the classpath are walked, so classes packed in a jar are not
            // found; Forge scans the mod file itself, jar or not.
            for (URL url : Collections.list(Game.class.getClassLoader().getResources(folder))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                        String relative = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        String name = MOD_PACKAGE + "." + relative.substring(0, relative.length() - ".class".length());
                        classes.add(Class.forName(name, false, Game.class.getClassLoader()));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("scanning " + MOD_PACKAGE, e);
        }
        return classes;
    }

    // ---------------------------------------------------------------- the player's session

    /** The middle of the level's spawn block, where a player appears. */
    static Vec3 spawnPoint(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        return new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
    }

    /** The player joins the server, then the client side logs in with it. */
    public void login() {
        ServerLevel level = level(Level.f_46428_);
        GameProfile profile = new GameProfile(PLAYER_ID, "Dev");
        player = new ServerPlayer(server, level, profile);
        Vec3 spawn = spawnPoint(level);
        player.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
        if (savedPlayer != null) player.m_20258_(savedPlayer);
        player.connection = player.f_8906_ = new ServerGamePacketListenerImpl(new Connection(), player);
        NetworkEvent.Context.connectedPlayer = player;
        server.m_6846_().placeNewPlayer(player);
        level(player.m_9236_().m_46472_()).m_7967_(player);

        ClientLevel clientLevel = new ClientLevel(player.m_9236_().m_46472_(), registryAccess, player.m_284548_());
        localPlayer = new LocalPlayer(minecraft, clientLevel, profile);
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        clientLevel.m_7967_(localPlayer);
        minecraft.setLevel(clientLevel, localPlayer, new ClientPacketListener(minecraft), true);
        syncClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
    }

    /** The client leaves, the server saves the player and lets it go. */
    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        minecraft.m_91152_(null);
        minecraft.setLevel(null, null, null, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayer = player.m_20240_(new CompoundTag());
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        server.m_6846_().remove(player);
        NetworkEvent.Context.connectedPlayer = null;
    }

    public void stop() {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    /** A dead player comes back as a new entity, as the game respawns it (Forge's clone and respawn events). */
    void respawnIfDead() {
        if (!player.m_21224_()) return;
        System.out.println("[death] " + player.m_7755_().getString() + " died");
        ServerPlayer old = player;
        // The new player always appears at the overworld's spawn; the game sends it to its bed or
        // respawn anchor when one is set and still valid.
        ServerLevel level = level(Level.f_46428_);
        old.m_284548_().m_143261_(old, Entity.RemovalReason.KILLED);
        server.m_6846_().remove(old);
        player = new ServerPlayer(server, level, new GameProfile(PLAYER_ID, "Dev"));
        Vec3 spawn = spawnPoint(level);
        player.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
        CompoundTag persisted = old.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // Only the PlayerPersisted compound carries over; the game's respawn also copies the ender
        // chest and, when keepInventory is on, the inventory and experience.
        if (!persisted.m_128456_()) player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted.m_6426_());
        player.connection = player.f_8906_ = old.connection;
        NetworkEvent.Context.connectedPlayer = player;
        server.m_6846_().placeNewPlayer(player);
        level.m_7967_(player);
        // Clone is posted after the new player has joined the level; in the game it fires while
        // the new player is being copied from the old one, before it is added.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        syncClient();
    }

    /** The player lies down at night, sleeps the 100 ticks the game asks and wakes in the morning (Forge's sleep and wake events). */
    void sleep() {
        ServerLevel level = player.m_284548_();
        // The event's result is never read, and only the clock decides below; the game honours a
        // result a handler sets, lets a player sleep through a thunderstorm and refuses when
        // monsters are near.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player, Optional.of(player.m_20183_())));
        long timeOfDay = level.m_46468_() % 24000L;
        if (timeOfDay < 12542L || timeOfDay >= 23460L) {
            System.out.println("[host] you can sleep only at night");
            return;
        }
        for (int i = 0; i < 100; i++) tick();
        long next = level.m_46468_() + 24000L;
        level.m_8615_(next - next % 24000L);
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player, false, true));
        System.out.println("[host] woke up at day time " + level.m_46468_());
    }

    /** Another player joins the server: no client of its own; what it is sent is printed with its name. */
    void join(String name, Vec3 at) {
        ServerLevel level = level(Level.f_46428_);
        ServerPlayer other = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        Vec3 pos = at != null ? at : spawnPoint(level);
        other.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        other.connection = other.f_8906_ = new ServerGamePacketListenerImpl(new Connection(), other);
        other.hostLabel = name + " ";
        server.m_6846_().placeNewPlayer(other);
        level.m_7967_(other);
        others.put(name, other);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        System.out.println("[host] " + describe(other) + " joined");
    }

    ServerPlayer other(String name) {
        ServerPlayer other = others.get(name);
        if (other == null) throw new IllegalArgumentException("no player " + name + " joined");
        return other;
    }

    // ---------------------------------------------------------------- the game loop

    /** One game tick: the server with its levels, then the client. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.m_8793_(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        server.tickServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        respawnIfDead();
        syncClient();

        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        localPlayer.m_8119_();
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
        minecraft.m_91106_().m_120389_(minecraft.m_91104_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What the server sends the client as it changes: health, the synced attributes, the experience level, the inventory and the time. */
    void syncClient() {
        for (AttributeInstance attribute : player.attributeInstances()) {
            if (attribute.m_22099_().m_22087_()) localPlayer.m_21051_(attribute.m_22099_()).m_22102_(attribute);
        }
        localPlayer.m_21153_(player.m_21223_());
        localPlayer.f_36078_ = localPlayer.experienceLevel = player.f_36078_;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot), copy = localPlayer.m_150109_().m_8020_(slot);
            if (stack.m_41613_() != copy.m_41613_() || !ItemStack.m_150942_(stack, copy)) {
                localPlayer.m_150109_().m_6836_(slot, stack.m_41777_());
            }
        }
        localPlayer.m_150109_().f_35977_ = player.m_150109_().f_35977_;
        minecraft.f_91073_.setGameTime(player.m_9236_().m_46467_());
        minecraft.f_91073_.setDayTime(player.m_9236_().m_46468_());
    }

    /** Runs one typed line. */
    public void run(String line) {
        syncClient();
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "key" -> holdKeys(a[1].split("\\+"), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "hold" -> hold(a[1].split("\\+"));
            case "release" -> release(a.length > 1 ? Stream.of(a).skip(1).map(Game::keyCode).toList() : heldKeys);
            case "battle" -> battle("on".equalsIgnoreCase(a[1]));
            case "lockon" -> lockOn();
            case "tp" -> player.m_8999_(player.m_284548_(), d(a[1]), d(a[2]), d(a[3]), player.m_146908_(), player.m_146909_());
            case "structure" -> placeStructure(new ResourceLocation(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "look" -> lookAt(new Vec3(d(a[1]), d(a[2]), d(a[3])));
            case "time" -> server.m_129785_().forEach(level -> level.m_8615_(Long.parseLong(a[1])));
            case "dim" -> changeDimension(a[1]);
            case "give" -> give(new ResourceLocation(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "xp" -> xp(Integer.parseInt(a[1]));
            case "use" -> use();
            case "spawn" -> spawn(new ResourceLocation(a[1]), a.length > 4 ? new Vec3(d(a[2]), d(a[3]), d(a[4])) : null);
            case "attack" -> attack();
            case "hurt" -> hurt(Float.parseFloat(a[1]), a.length > 2 ? new ResourceLocation(a[2]) : null);
            case "sleep" -> sleep();
            case "join" -> join(a[1], a.length > 4 ? new Vec3(d(a[2]), d(a[3]), d(a[4])) : null);
            case "as" -> server.m_129892_().m_230957_(other(a[1]).m_20203_(), line.substring(line.indexOf('/') + 1));
            case "hud" -> hud();
            case "config" -> config();
            case "screen" -> screen();
            case "click" -> mouse(d(a[1]), d(a[2]), d(a[1]), d(a[2]), a.length > 3 && "right".equalsIgnoreCase(a[3]) ? 1 : 0);
            case "drag" -> mouse(d(a[1]), d(a[2]), d(a[3]), d(a[4]), 0);
            case "esc" -> {
                Screen screen = minecraft.f_91080_;
                if (screen != null) screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                screen();
            }
            case "relog" -> {
                logout();
                login();
            }
            case "status" -> status(a.length > 1 ? other(a[1]) : player);
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    static double d(String s) {
        return Double.parseDouble(s);
    }

    // ---------------------------------------------------------------- keys

    /** Holds the keys together for n client ticks, then lets them go (one more tick sees the release). */
    void holdKeys(String[] names, int ticks) {
        List<Integer> keys = Stream.of(names).map(Game::keyCode).toList();
        for (int key : keys) press(key, true);
        for (int i = 0; i < ticks; i++) tick();
        release(keys);
    }

    /** Presses the keys and keeps them down until they are released; one tick sees the press. */
    void hold(String[] names) {
        for (String name : names) {
            int key = keyCode(name);
            press(key, true);
            heldKeys.add(key);
        }
        tick();
    }

    /** Lets the keys go (a `release` line names them, or all held keys when it names none); one tick sees the release. */
    void release(List<Integer> keys) {
        for (int key : List.copyOf(keys)) {
            press(key, false);
            heldKeys.remove((Integer) key);
        }
        tick();
    }

    /** As the game's keyboard handler: the open screen gets a key first; one it takes moves no key mapping. */
    void press(int key, boolean down) {
        boolean mouse = key < GLFW.GLFW_KEY_SPACE;
        InputConstants.Key input = mouse ? InputConstants.Type.MOUSE.m_84895_(key) : InputConstants.Type.KEYSYM.m_84895_(key);
        if (mouse) GLFW.setMouseButton(key, down);
        else GLFW.setKey(key, down);
        Screen screen = minecraft.f_91080_;
        if (!mouse && screen != null && (down ? screen.m_7933_(key, 0, 0) : screen.m_7920_(key, 0, 0))) return;
        KeyMapping.m_90837_(input, down);
        if (down) KeyMapping.m_90835_(input);
        // Mouse buttons post no input event and never reach the open screen here; the game sends
        // them to the screen and Forge posts InputEvent.MouseButton for them.
        if (!mouse) MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
    }

    /** A key mapping by its name, or a raw key or mouse button as the handlers read them. */
    static int keyCode(String name) {
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.m_90860_().equals(name)) return mapping.getKey().m_84873_();
        }
        String n = name.toLowerCase(Locale.ROOT);
        if (n.length() == 1) return Character.toUpperCase(n.charAt(0));
        return switch (n) {
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "left_shift", "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "left_control", "ctrl" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "left_alt", "alt" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "mouse_left" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            case "mouse_right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case "mouse_middle" -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            case "mouse4" -> GLFW.GLFW_MOUSE_BUTTON_4;
            case "mouse5" -> GLFW.GLFW_MOUSE_BUTTON_5;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    // ---------------------------------------------------------------- Epic Fight, moving and looking

    void battle(boolean on) {
        for (Player p : List.<Player>of(player, localPlayer)) {
            PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class);
            if (on) patch.toEpicFightMode(true);
            else patch.toVanillaMode(true);
        }
        System.out.println("[host] battle mode " + (on ? "on" : "off"));
    }

    void lockOn() {
        LivingEntity target = nearestLiving(64.0, e -> true);
        EpicFightCameraAPI.getInstance().setFocusingEntity(target);
        System.out.println("[host] lock-on " + (target == null ? "none" : describe(target)));
    }

    LivingEntity nearestLiving(double range, Predicate<LivingEntity> filter) {
        return player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                        e -> e != player && e.m_6084_() && filter.test(e)).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
    }

    void lookAt(Vec3 point) {
        Vec3 eye = player.m_146892_();
        double dx = point.f_82479_ - eye.f_82479_, dy = point.f_82480_ - eye.f_82480_, dz = point.f_82481_ - eye.f_82481_;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        for (Player p : List.<Player>of(player, localPlayer)) {
            p.m_146922_(yaw);
            p.m_146926_(pitch);
            p.m_5616_(yaw);
        }
        minecraft.f_91077_ = crosshair(eye, point.m_82546_(eye).m_82541_());
        System.out.println("[host] looking at " + describe(minecraft.f_91077_));
    }

    /** What the crosshair hits along the look: the nearest living entity, else the first block. */
    HitResult crosshair(Vec3 eye, Vec3 direction) {
        // Blocks and living entities alike are looked for up to 64 blocks away; the game's
        // crosshair reaches only about the player's reach and can pick any pickable entity, not
        // just living ones.
        Vec3 end = eye.m_82549_(direction.m_82490_(64.0));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : block.m_82450_().m_82557_(eye);
        HitResult result = block;
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0), e -> e != player)) {
            var hit = e.m_20191_().m_82371_(eye, end);
            if (hit.isPresent() && hit.get().m_82557_(eye) < best) {
                best = hit.get().m_82557_(eye);
                result = new EntityHitResult(e, hit.get());
            }
        }
        return result;
    }

    void changeDimension(String name) {
        ServerLevel target = level(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(name)));
        Vec3 spawn = spawnPoint(target);
        // The client makes its new level and player first, so what the server sends on arriving reaches them.
        ClientLevel clientLevel = new ClientLevel(target.m_46472_(), registryAccess, target);
        localPlayer = new LocalPlayer(minecraft, clientLevel, new GameProfile(PLAYER_ID, "Dev"));
        clientLevel.m_7967_(localPlayer);
        minecraft.setLevel(clientLevel, localPlayer, new ClientPacketListener(minecraft), true);
        player.m_8999_(target, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), player.m_146909_());
        System.out.println("[host] now in " + target.m_46472_().m_135782_());
    }

    // ---------------------------------------------------------------- items, entities, fighting

    /** Adds experience levels, as /xp add would (the client hears of it too). */
    void xp(int levels) {
        player.m_6749_(levels);
        syncClient();
        System.out.println("[host] experience level " + player.f_36078_);
    }

    void give(ResourceLocation id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            System.out.println("[host] no item " + id);
            return;
        }
        // What the hand held moves to the first free inventory slot besides the hand (dropped when there is none).
        for (Player p : List.<Player>of(player, localPlayer)) {
            ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
            if (held.m_41619_()) continue;
            List<ItemStack> main = p.m_150109_().f_35974_;
            int free = 0;
            while (free < main.size() && (free == p.m_150109_().f_35977_ || !main.get(free).m_41619_())) free++;
            if (free < main.size()) main.set(free, held);
            else p.m_36176_(held, false);
        }
        System.out.println("[host] main hand: " + count + " " + id);
    }

    /**
     * Right-click: first on the entity under the crosshair, and when that passes, with the main-hand
     * item on both sides; an item used over time is held to the end.
     */
    void use() {
        if (interactWithEntity()) return;
        for (Player p : List.<Player>of(localPlayer, player)) {
            ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (p == player) System.out.println("[host] use: " + event.getCancellationResult());
                continue;
            }
            if (stack.m_41619_()) continue;
            InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
            p.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
            if (p == player) System.out.println("[host] use: " + result.m_19089_());
            if (p.m_6117_()) {
                ItemStack using = p.m_21211_();
                int duration = using.m_41720_().m_8105_(using);
                if (p == player) for (int i = 0; i < duration; i++) tick();
                ItemStack finished = using.m_41720_().m_5922_(using, p.m_9236_(), p);
                LivingEntityUseItemEvent.Finish done = new LivingEntityUseItemEvent.Finish(p, using, 0, finished);
                MinecraftForge.EVENT_BUS.post(done);
                p.m_5810_();
                p.m_21008_(InteractionHand.MAIN_HAND, done.getResultStack());
            }
        }
        respawnIfDead();
    }

    /**
     * The right-click on the living entity under the crosshair, within reach (3 blocks, 6 in creative):
     * EntityInteract, then the entity's own interaction. True when that took the click.
     */
    boolean interactWithEntity() {
        Vec3 eye = player.m_146892_();
        if (!(crosshair(eye, player.m_20154_()) instanceof EntityHitResult hit)
                || hit.m_82450_().m_82557_(eye) > (player.m_7500_() ? 36.0 : 9.0)) return false;
        Entity target = hit.m_82443_();
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        InteractionResult result = MinecraftForge.EVENT_BUS.post(event)
                ? event.getCancellationResult() : target.m_6096_(player, InteractionHand.MAIN_HAND);
        System.out.println("[host] use on " + describe(target) + ": " + result);
        return result.m_19077_();
    }

    void spawn(ResourceLocation id, Vec3 at) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            System.out.println("[host] no entity type " + id);
            return;
        }
        ServerLevel level = player.m_284548_();
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            System.out.println("[host] " + id + " cannot be made");
            return;
        }
        Vec3 pos = at != null ? at : player.m_20182_().m_82549_(new Vec3(0.0, 0.0, 3.0));
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        boolean refused = false;
        if (entity instanceof Mob mob) {
            // Forge's summon path: FinalizeSpawn first; cancelled, the mob is not set up, and a cancelled spawn is not added.
            DifficultyInstance difficulty = new DifficultyInstance(Difficulty.NORMAL, level.m_46468_(), 0L, 0.0F);
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    difficulty, MobSpawnType.EVENT, null, null);
            if (!MinecraftForge.EVENT_BUS.post(event)) mob.m_6518_(level, difficulty, MobSpawnType.EVENT, null, null);
            refused = event.isSpawnCancelled();
        }
        boolean added = !refused && level.m_7967_(entity);
        Object renderer = minecraft.m_91290_().f_114362_.get(type);
        System.out.println("[spawn] " + describe(entity) + (added ? "" : " (refused)") + ", renderer "
                + (renderer == null ? "none" : renderer.getClass().getSimpleName()));
    }

    /** Generic damage, or a hit from the nearest living entity of that type (a mob attack). */
    void hurt(float amount, ResourceLocation attackerType) {
        DamageSource source = player.m_269291_().m_269264_();
        if (attackerType != null) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(attackerType);
            LivingEntity attacker = nearestLiving(64.0, e -> e.m_6095_() == type);
            if (attacker == null) {
                System.out.println("[host] no " + attackerType + " nearby");
                return;
            }
            source = player.m_269291_().m_269333_(attacker);
        }
        float before = player.m_21223_();
        player.m_6469_(source, amount);
        System.out.printf(Locale.ROOT, "[host] health %.1f -> %.1f%n", before, player.m_21223_());
        respawnIfDead();
    }

    void attack() {
        LivingEntity target = nearestLiving(6.0, e -> true);
        if (target == null) {
            System.out.println("[host] nothing to attack");
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            System.out.println("[host] attack cancelled");
            return;
        }
        boolean battle = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).isEpicFightMode();
        DamageSource source = battle
                ? new EpicFightDamageSource(registryAccess.m_175515_(Registries.f_268580_).m_246971_(DamageTypes.PLAYER_ATTACK), player, player, true)
                : player.m_269291_().m_269075_(player);
        // The raw attack damage attribute is dealt as is; the game's attack also scales it by the
        // attack cooldown and adds enchantment bonus, critical hits, knockback and sweeping.
        float damage = (float) player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        boolean hit = target.m_6469_(source, damage);
        System.out.println("[host] attack " + describe(target) + (hit ? "" : " (no damage)") + ", health "
                + target.m_21223_() + "/" + target.m_21233_());
    }

    // ---------------------------------------------------------------- what a person reads

    /** One frame: the render tick, then the HUD (Forge's whole-HUD events around its overlays, the hotbar in its own). */
    void hud() {
        GuiGraphics.clearDrawn();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0.0F));
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        ForgeGui gui = (ForgeGui) minecraft.f_91065_;
        gui.leftHeight = gui.rightHeight = 39;
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(minecraft.m_91268_(), graphics, 0.0F))) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.m_91268_(), graphics, 0.0F, overlay.type()))) {
                    // Only the hotbar draws anything; every other vanilla overlay posts its events
                    // around nothing, and overlays that mods register are never drawn.
                    if (overlay == VanillaGuiOverlay.HOTBAR) hotbar(graphics);
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(minecraft.m_91268_(), graphics, 0.0F, overlay.type()));
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, 0.0F));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0.0F));
        printDrawn("hud");
    }

    /** The hotbar's nine slots along the bottom of the screen, each item with the decorators registered for it. */
    void hotbar(GuiGraphics graphics) {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = localPlayer.m_150109_().m_8020_(slot);
            if (stack.m_41619_()) continue;
            int x = minecraft.m_91268_().m_85445_() / 2 - 90 + slot * 20 + 2, y = minecraft.m_91268_().m_85446_() - 16 - 3;
            graphics.m_280480_(stack, x, y);
            // Only the registered decorators run; the game also draws the stack count, the
            // durability bar and the cooldown over each slot before them.
            for (IItemDecorator decorator : itemDecorators.getOrDefault(stack.m_41720_(), List.of())) {
                decorator.render(graphics, minecraft.f_91062_, stack, x, y);
            }
        }
    }

    /** The mods list's Config button: the mod's config screen over the current one. */
    void config() {
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).ifPresentOrElse(
                factory -> minecraft.m_91152_(factory.screenFunction().apply(minecraft, minecraft.f_91080_)),
                () -> System.out.println("[host] the mod has no config screen"));
        screen();
    }

    void screen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        GuiGraphics.clearDrawn();
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        int x = (int) cursor(minecraft.f_91067_.m_91589_(), true), y = (int) cursor(minecraft.f_91067_.m_91594_(), false);
        // No ScreenEvent.Render.Pre is posted before drawing, so a handler cannot cancel the frame
        // as it can in Forge.
        screen.m_88315_(graphics, x, y, 0.0F);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, x, y, 0.0F));
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.m_96636_().getString() + "\"");
        printDrawn("screen");
    }

    /** A button pressed at the first point and let go at the second (a click where they are the same, else a drag). */
    void mouse(double x1, double y1, double x2, double y2, int button) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        moveCursor(screen, x1, y1);
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x1, y1, button))) {
            boolean handled = screen.m_6375_(x1, y1, button);
            boolean drag = x1 != x2 || y1 != y2;
            if (drag) {
                // A drag reaches the screen as one move covering the whole distance, where the
                // game sends one for each mouse movement; no MouseButtonPressed.Post or
                // MouseButtonReleased events are posted either.
                screen.m_7979_(x2, y2, button, x2 - x1, y2 - y1);
                moveCursor(screen, x2, y2);
            }
            screen.m_6348_(x2, y2, button);
            System.out.println("[screen] " + (button == 1 ? "right-click " : "click ") + (int) x1 + "," + (int) y1
                    + (drag ? " drag to " + (int) x2 + "," + (int) y2 : "") + (handled ? "" : " (nothing there)"));
        }
    }

    /** The cursor moves to a point of the screen: a frame is drawn with it there, as the game draws frames
     *  while the mouse moves (screens that pick what is hovered while drawing see it). */
    void moveCursor(Screen screen, double x, double y) {
        Window window = minecraft.m_91268_();
        minecraft.f_91067_.setPosition(x * window.m_85441_() / window.m_85445_(), y * window.m_85442_() / window.m_85446_());
        screen.m_88315_(new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_()), (int) x, (int) y, 0.0F);
        GuiGraphics.clearDrawn();
    }

    /** The cursor's window pixels on the screen's scale, as the game hands them to a screen. */
    double cursor(double pixels, boolean horizontal) {
        Window window = minecraft.m_91268_();
        return horizontal ? pixels * window.m_85445_() / window.m_85441_() : pixels * window.m_85446_() / window.m_85442_();
    }

    static void printDrawn(String prefix) {
        for (GuiGraphics.Drawn drawn : GuiGraphics.drawn()) {
            if (!drawn.text().isBlank()) System.out.println("[" + prefix + "] " + drawn.x() + "," + drawn.y() + " " + drawn.text());
        }
    }

    void status(ServerPlayer player) {
        System.out.printf(Locale.ROOT, "[status] %s in %s at %.2f %.2f %.2f, health %.1f/%.1f, experience level %d%n", player.m_7755_().getString(),
                player.m_9236_().m_46472_().m_135782_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_21223_(), player.m_21233_(), player.f_36078_);
        for (MobEffectInstance effect : player.m_21220_()) {
            System.out.println("[status] effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) + " level "
                    + (effect.m_19564_() + 1) + ", " + effect.m_19557_() + " ticks");
        }
        System.out.println("[status] battle mode " + EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).isEpicFightMode()
                + ", main hand " + describe(player.m_21120_(InteractionHand.MAIN_HAND)));
        for (Advancement advancement : server.m_129889_().m_136028_()) {
            if (player.m_8960_().m_135996_(advancement).m_8193_()) {
                System.out.println("[status] advancement done " + advancement.m_138327_());
            }
        }
        System.out.println("[status] data " + player.getPersistentData());
    }

    static String describe(Object o) {
        if (o instanceof ItemStack stack) {
            return stack.m_41619_() ? "empty" : stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        }
        if (o instanceof EntityHitResult hit) return describe(hit.m_82443_());
        if (o instanceof BlockHitResult hit && hit.m_6662_() != HitResult.Type.MISS) return "block " + hit.m_82425_().m_123344_();
        if (o instanceof HitResult) return "nothing";
        if (o instanceof Entity e) {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            return String.format(Locale.ROOT, "%s #%d at %.1f %.1f %.1f", type != null ? type : e.m_7755_().getString(),
                    e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_());
        }
        return String.valueOf(o);
    }

    // ---------------------------------------------------------------- data on the classpath

    /** The data pack: every data/<namespace>/... file on the classpath (the mod's resources). */
    static final class ClasspathResources implements ResourceManager {
        @Override
        public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
            try {
                for (URL url : Collections.list(Game.class.getClassLoader().getResources("data"))) {
                    if (!"file".equals(url.getProtocol())) continue;
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> namespaces = Files.list(data)) {
                        for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                            Path folder = namespace.resolve(path);
                            if (!Files.isDirectory(folder)) continue;
                            try (Stream<Path> files = Files.walk(folder)) {
                                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                                    String relative = namespace.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                                    ResourceLocation id = new ResourceLocation(namespace.getFileName().toString(), relative);
                                    if (filter.test(id)) found.put(id, new Resource(() -> Files.newInputStream(file)));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("reading data/" + path, e);
            }
            return found;
        }
    }
}
