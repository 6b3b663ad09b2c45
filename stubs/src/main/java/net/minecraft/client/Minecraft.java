// Stand-in for net.minecraft.client.Minecraft (the client): only the members this mod calls. One instance, made by the host,
// which sets the level and player on login; the SRG and plain fields (f_91074_ / player ...) always hold the same value.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    /** gameRenderer, gui, options, mouseHandler */
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Gui f_91065_;
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    /** gameMode (set with the level) */
    public MultiPlayerGameMode f_91072_;
    /** level, player, screen (read through either name) */
    public ClientLevel f_91073_;
    public ClientLevel level;
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    public Screen f_91080_;
    public Screen screen;
    /** hitResult: what the crosshair is on (the host sets it) */
    public HitResult f_91077_;

    private final Window window = new Window(1L, 854, 480, 2.0D);
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private ResourceManager resourceManager;
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean localServer;
    private boolean pause;
    private float frameTime;

    public Minecraft() {
        instance = this;
        this.f_91065_ = new ForgeGui(this);
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }

    /** Host side: login (with the integrated server's connection) or logout (all null). */
    public void setLevel(ClientLevel level, LocalPlayer player, ClientPacketListener connection, boolean localServer) {
        this.f_91073_ = this.level = level;
        this.f_91074_ = this.player = player;
        this.connection = connection;
        this.localServer = localServer;
        this.cameraEntity = player;
        this.f_91072_ = level == null ? null : new MultiPlayerGameMode();
    }

    /** Host side: the resource manager the mod's reload listeners were given. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Host side: pauses or resumes the game, and sets the partial tick for rendering. */
    public void setPaused(boolean pause, float frameTime) {
        this.pause = pause;
        this.frameTime = frameTime;
    }

    /** setScreen: the old screen is closed (Forge's ScreenEvent.Closing) and removed; the new one is laid out at the
     *  window's GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        // Opening a screen over the game lets the mouse go, and the cursor starts at the window's middle.
        if (old == null && screen != null) f_91067_.setPosition(window.m_85441_() / 2.0, window.m_85442_() / 2.0);
        this.f_91080_ = this.screen = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** execute: the client runs on the host's one thread, so the task runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    public Window getWindow() {
        return m_91268_();
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public RenderTarget getMainRenderTarget() {
        return m_91385_();
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public RenderBuffers renderBuffers() {
        return m_91269_();
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    public SoundManager getSoundManager() {
        return m_91106_();
    }

    /** getLanguageManager */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** hasSingleplayerServer */
    public boolean m_91091_() {
        return localServer;
    }

    /** isPaused */
    public boolean m_91104_() {
        return pause;
    }

    /** getFrameTime (the partial tick) */
    public float m_91296_() {
        return frameTime;
    }

    /** getCameraEntity, setCameraEntity */
    public Entity m_91288_() {
        return cameraEntity;
    }

    public void m_91118_(Entity entity) {
        this.cameraEntity = entity;
    }
}
