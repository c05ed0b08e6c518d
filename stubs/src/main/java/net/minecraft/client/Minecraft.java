// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client: its level, local player, open screen, font and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File f_91069_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    /** gameMode: the client's side of the player's actions (menu clicks). */
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    public HitResult f_91077_;
    private final Window window;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager;
    /**
     * Every task is queued; Minecraft may run one at once on its own thread.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The client of this JVM; a 1920x1080 window at GUI scale 3 (640x360 for screens). */
    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        this.f_91069_ = gameDirectory;
        this.resourceManager = resourceManager;
        this.window = new Window(1920, 1080);
        this.window.m_85378_(3.0D);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** Stand-in: makes this client the current one (the host acts for or delivers to it); null for none. */
    public static void setCurrent(Minecraft minecraft) { instance = minecraft; }

    /** getConnection: the local player's connection, null before joining. */
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    /** Opens the screen (null closes it) and initialises it at the window's GUI size. */
    public void m_91152_(Screen screen) {
        // Unlike Minecraft, the old screen gets no removed() call, and null never opens the title
        // or death screen.
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public Window m_91268_() { return window; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public TextureManager m_91097_() { return textureManager; }

    public ResourceManager m_91098_() { return resourceManager; }

    /** Queues the task for the client thread; it runs when the host pumps the client. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
