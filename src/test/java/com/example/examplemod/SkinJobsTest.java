/*
 * Checks how NPC skins are chosen and loaded on the client, and what the NPC renderer draws, by
 * driving the editor opened with the ASA item through a started Game. URL skins come from a local
 * HttpServer that records each request path. File skins are PNGs written into the client's
 * examplemod_skins folder. A skin appears only after some frames, so loadedSkin and nextFrame
 * render, sleep and tick in turn until a DynamicTexture shows up among the textures a frame drew.
 * Pixels read back from that image are in AABBGGRR order, so each expected colour is the written
 * ARGB value with red and blue swapped.
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.copy;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** Skins by URL, file and ready-made list, and the NPC renderer. */
class SkinJobsTest {
    /**
     * The texture expected whenever no custom skin applies to a drawn NPC.
     */
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/entity/steve_npc.png");
    /**
     * The icon texture the renderer is expected to draw for an NPC that has a quest.
     */
    private static final ResourceLocation QUEST_ICON = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/quest_complete.png");

    @TempDir
    Path world;

    /** The test's own skin server on 127.0.0.1: /skin.png answers a PNG of one colour, any other path 404. */
    private HttpServer http;
    /**
     * The handler adds paths from the server's own thread while the test reads them, hence a
     * thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @AfterEach
    void stopServer() {
        // Stops at once with no delay; tests that never call serve leave http null.
        if (http != null) http.stop(0);
    }

    /** Other tests in this JVM may leave a quest running in the client's static tracker (its fire blocks take the
     *  clicks, its NPCs get icons and hide): each test starts as a fresh game would. */
    @BeforeEach
    void noQuestLeftOver() throws ReflectiveOperationException {
        ClientQuestTracker.cancelFromServer("");
        JobTestSupport.clearStaticState(ClientQuestTracker.class, ClientQuestNpcLockCache.class);
    }

    // ---- the jobs ----

    @Test
    void aSkinByUrlIsFetchedAndTheNpcIsDrawnWithIt() throws Exception {
        // Written as ARGB 0xFF336699 (red 33, green 66, blue 99), the same pixel reads back as
        // 0xFF996633.
        String base = serve(0xFF336699);
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        setSkin(game, alex, npc, "URL", base + "/skin.png");
        assertEquals(base + "/skin.png", copy(game, alex, npc).getSkinValue());
        assertEquals(0xFF996633, loadedSkin(game, alex).m_84985_(5, 5)); // the image keeps 0xAABBGGRR
        // Exactly one request shows the skin is fetched once, not once per frame.
        assertEquals(List.of("/skin.png"), requests);
        game.stop();
    }

    @Test
    void aSkinFileIsPickedFromTheSkinsFolderAndLoaded() throws Exception {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        // The skins folder is resolved from the client's f_91069_ directory.
        Path folder = game.client(alex).f_91069_.toPath().resolve("examplemod_skins");
        Files.createDirectories(folder);
        Files.write(folder.resolve("rogue.png"), png(0xFF445566));
        // The text file must stay out of the picker, which lists PNGs by name without their
        // extension.
        Files.writeString(folder.resolve("notes.txt"), "not a skin");
        setSkin(game, alex, npc, "File", null);
        // The "..." button opens the list of choices for the current mode, and render returns the
        // strings drawn on it.
        game.clickButton(alex, "...");
        List<String> listed = game.render(alex);
        assertTrue(listed.contains("rogue") && !listed.contains("notes"), listed.toString());
        game.clickButton(alex, "rogue");
        game.clickButton(alex, "Save");
        assertEquals("rogue", npc.getSkinValue());
        // Written as 0xFF445566, the pixel reads back as 0xFF665544.
        assertEquals(0xFF665544, loadedSkin(game, alex).m_84985_(0, 0));
        game.stop();
    }

    @Test
    void aReadySkinIsPickedFromTheManifestAndTheBundledPngLoaded() throws Exception {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        setSkin(game, alex, npc, "Ready", null);
        game.clickButton(alex, "...");
        assertTrue(game.render(alex).containsAll(List.of("Farmer", "Guard")));
        game.clickButton(alex, "Farmer");
        game.clickButton(alex, "Save");
        // Saving a Ready choice stores skin mode 3.
        assertEquals(3, copy(game, alex, npc).getSkinMode());
        NativeImage bundled;
        // The expected image is the bundled PNG read from the classpath; m_84982_ and the pixel at
        // 8, 8 are compared with the loaded skin.
        try (var in = getClass().getResourceAsStream("/assets/easynpcs/textures/entity/ready_skins/farmer.png")) {
            bundled = NativeImage.m_85058_(in);
        }
        NativeImage loaded = loadedSkin(game, alex);
        assertEquals(bundled.m_84982_(), loaded.m_84982_());
        assertEquals(bundled.m_84985_(8, 8), loaded.m_84985_(8, 8));
        game.stop();
    }

    @Test
    void theNpcOnScreenDrawsItsPoseNameClassTagHealthBarAndQuestIcon() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Poses");
        game.clickButton(alex, "Edit Pose");
        // The click lands at x = 110 + 4 + 152 × 0.75 = 228, three quarters along the control,
        // which the next assertion expects to give about 90 degrees for the first pose angle.
        game.clickAt(alex, 110 + 4 + 152 * 0.75, 50, 0);
        game.clickButton(alex, "Save");
        assertEquals(90.0F, copy(game, alex, npc).getPoseAngles()[0].m_123156_(), 1.0F);
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Quests");
        game.clickButton(alex, "Open Quests");
        game.clickButton(alex, "Dialogue Quests");
        // Typing "Job" into field 1 and saving gives the NPC a dialogue quest, so its quest icon
        // is drawn.
        game.type(alex, 1, "Job");
        game.clickButton(alex, "Save");
        game.closeScreen(alex);
        JobTestSupport.setNpcClass(game, alex, npc, "Farmer");
        // An empty-handed attack lowers health, so the bar shows nine of ten squares filled.
        game.hold(alex, ItemStack.f_41583_);
        game.attack(alex, npc);

        // The world's strings come first in a frame (the HUD's follow).
        assertEquals(List.of("Steve", "<Farmer>", "■■■■■■■■■□"), game.render(alex).subList(0, 3));
        // Compared as a set, so draw order and repeated draws of a texture do not matter.
        assertEquals(Set.of(DEFAULT_SKIN, QUEST_ICON), drawnTextures(game, alex));
        game.stop();
    }

    // ---- the rules behind them ----

    @Test
    void a404OrAnAddressWithoutHttpLeavesTheDefaultSkin() throws Exception {
        String base = serve(0xFF336699);
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        setSkin(game, alex, spawnNpc(game, alex, 0, 3), "URL", base + "/missing.png");
        setSkin(game, alex, spawnNpc(game, alex, 2, 3), "URL", base.substring("http://".length()) + "/skin.png");
        // Waits up to 200 frames for the first request, then ten more so the failed load has time
        // to settle before the check.
        for (int frame = 0; frame < 200 && requests.isEmpty(); frame++) nextFrame(game, alex);
        for (int frame = 0; frame < 10; frame++) nextFrame(game, alex);
        assertEquals("/missing.png", requests.get(0));
        game.render(alex);
        assertEquals(Set.of(DEFAULT_SKIN), drawnTextures(game, alex));
        assertFalse(requests.contains("/skin.png"));
        game.stop();
    }

    @Test
    void aFileEndingInUpperCasePngLoadsAndAPathOutOfTheFolderDoesNot() throws Exception {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        Path folder = game.client(alex).f_91069_.toPath().resolve("examplemod_skins");
        Files.createDirectories(folder);
        Files.write(folder.resolve("Knight.PNG"), png(0xFF112233));
        // outside.png sits one level above the skins folder and can be reached only through
        // "../outside".
        Files.write(folder.getParent().resolve("outside.png"), png(0xFF778899));
        SteveNPC knight = spawnNpc(game, alex, 0, 3);
        setSkin(game, alex, knight, "File", null);
        game.clickButton(alex, "...");
        game.clickButton(alex, "Knight");
        game.clickButton(alex, "Save");
        setSkin(game, alex, spawnNpc(game, alex, 2, 3), "File", "../outside");
        // 0xFF112233 reading back as 0xFF332211 confirms that Knight.PNG loaded despite its
        // upper-case extension.
        assertEquals(0xFF332211, loadedSkin(game, alex).m_84985_(0, 0));
        for (int frame = 0; frame < 10; frame++) nextFrame(game, alex);
        game.render(alex);
        // contains rather than equals, because the knight's loaded skin is drawn in the same
        // frame.
        assertTrue(drawnTextures(game, alex).contains(DEFAULT_SKIN));
        game.stop();
    }

    @Test
    void withNameAndHealthBarOffNoRowIsDrawnAndAQuestOnlyNpcIsNotDrawn() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC npc = spawnNpc(game, alex, 0, 3);
        game.hold(alex, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(alex, npc);
        // Each click toggles the labelled setting off.
        game.clickButton(alex, "Name: On");
        game.clickButton(alex, "Health bar: On");
        game.clickButton(alex, "Save");
        List<String> drawn = game.render(alex);
        // Ten filled squares would be a full health bar.
        assertFalse(drawn.contains("Steve") || drawn.contains("■■■■■■■■■■"), drawn.toString());
        assertEquals(Set.of(DEFAULT_SKIN), drawnTextures(game, alex));
        game.useOnEntity(alex, npc);
        game.clickButton(alex, "Extra");
        // This click moves visibility off Always visible. As the test name states, the NPC is then
        // drawn only for a quest, and with none running no texture is drawn at all.
        game.clickButton(alex, "Visibility: Always visible");
        game.closeScreen(alex);
        game.render(alex);
        assertEquals(Set.of(), drawnTextures(game, alex));
        game.stop();
    }

    // ---- helpers ----

    /** Starts the skin server; its address (http://127.0.0.1:port). */
    private String serve(int argb) throws Exception {
        byte[] png = png(argb);
        // Port 0 lets the system pick a free port, which is read back for the returned address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            boolean found = path.equals("/skin.png");
            // A length of -1 sends the 404 with no body, while a 200 carries the PNG with its
            // exact length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The player opens the NPC's editor with the asa item, cycles the skin mode to this label, types the value (when
     *  given) and saves; without a value the editor stays open. */
    private static void setSkin(Game game, ServerPlayer player, SteveNPC npc, String mode, String value) {
        game.hold(player, new ItemStack(ExampleMod.ASA.get()));
        game.useOnEntity(player, npc);
        // The mode button cycles in this order starting from Name, so reaching a label takes one
        // click per earlier label; for File that means clicking Name, then URL.
        for (String label : List.of("Name", "URL", "File", "Ready")) {
            if (label.equals(mode)) break;
            game.clickButton(player, label);
        }
        if (value == null) return;
        // Field 3 holds the skin value.
        game.type(player, 3, value);
        game.clickButton(player, "Save");
    }

    /** Renders frames, the world ticking between them, until an NPC is drawn with a loaded skin: that skin's image. */
    private static NativeImage loadedSkin(Game game, ServerPlayer player) throws InterruptedException {
        // Up to 200 frames with a 20 ms sleep each, about four seconds, before the test fails.
        for (int frame = 0; frame < 200; frame++) {
            game.render(player);
            for (ResourceLocation texture : drawnTextures(game, player)) {
                // A drawn texture counts as loaded when the client registers it as a
                // DynamicTexture, and that texture's image is returned.
                if (game.client(player).m_91097_().m_118506_(texture) instanceof DynamicTexture skin) return skin.m_117991_();
            }
            Thread.sleep(20);
            game.tick(1);
        }
        throw new AssertionError("no skin loaded; drawn: " + drawnTextures(game, player));
    }

    private static void nextFrame(Game game, ServerPlayer player) throws InterruptedException {
        game.render(player);
        Thread.sleep(20);
        game.tick(1);
    }

    /** The textures the last frame drew with. */
    private static Set<ResourceLocation> drawnTextures(Game game, ServerPlayer player) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // Collects the textures of the render types drawn in the last frame, skipping those
        // without one; the linked set keeps first-drawn order and drops repeats.
        for (RenderType type : game.client(player).m_91269_().m_110104_().drawn()) {
            if (type.texture() != null) out.add(type.texture());
        }
        return out;
    }

    private static byte[] png(int argb) throws IOException {
        // A 64 by 64 image with every pixel the same ARGB colour, so any pixel read back can be
        // checked.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, argb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
