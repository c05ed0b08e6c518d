/*
 * Renders a humanoid NPC whose skin texture is chosen by a mode number and a value. The skin is
 * loaded off the render thread from a bundled pack, a player-name service, a web URL or a local
 * folder, and it is cached under mode plus value. Decoded images are registered on the client
 * thread through execute, and only then does the cache entry switch from DEFAULT_SKIN to the new
 * location. The nested model adds stored per-part pose angles and overrides parts for swimming, a
 * looping fishing cast and a handcuffed pose. A restraint layer draws gag and handcuff boxes from
 * tables in sixteenth-block units. The main render pass can shift everything to a quest-follow
 * origin, then draws the model, a fishing line and hook, a quest icon and a stack of labels.
 */
package com.example.examplemod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SteveRenderer extends HumanoidMobRenderer<SteveNPC, HumanoidModel<SteveNPC>> {

    /**
     * Returned whenever no custom skin is ready, including the whole time a background load is
     * running.
     */
    private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/entity/steve_npc.png");
    private static final ResourceLocation FISHING_HOOK_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/fishing_hook.png");
    private static final ResourceLocation WORN_HANDCUFFS_TEXTURE = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/entity/worn_handcuffs.png");
    private static final ResourceLocation WORN_MOUTH_GAG_TEXTURE = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/entity/worn_mouth_gag.png");
    private static final ResourceLocation ICON_QUEST_AVAILABLE = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/quest_available.png");
    private static final ResourceLocation ICON_QUEST_COMPLETE = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/quest_complete.png");
    private static final ResourceLocation ICON_TARGET_KILL = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/target_kill.png");
    private static final ResourceLocation ICON_TARGET_FOLLOW = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/target_follow.png");
    private static final ResourceLocation ICON_TARGET_KIDNAP = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/target_kidnap.png");
    private static final ResourceLocation ICON_TARGET_RESCUE = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/target_rescue.png");
    private static final ResourceLocation ICON_TARGET_THREAT = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/target_threat.png");
    private static final ResourceLocation ICON_GUARD_ENEMY = ResourceLocation.fromNamespaceAndPath("easynpcs", "textures/gui/quest_icons/guard_enemy.png");
    /**
     * Each size divides the pixel UVs in renderFace, so it has to match the width and height of
     * its texture image.
     */
    private static final int WORN_HANDCUFFS_TEXTURE_SIZE = 64;
    private static final int WORN_MOUTH_GAG_TEXTURE_SIZE = 32;
    /**
     * One sixteenth of a block, so 16 units in the accessory box tables equal one block.
     */
    private static final float PIXEL = 0.0625F;

    // Yüklenen skinleri unutmamak için hafıza (Cache)
    private static final Map<String, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    // Hazır skin isimlerini diske dokunmadan bulmak için hafıza.
    private static final Map<String, String> READY_SKIN_FILES = new HashMap<>();
    /**
     * This flag is set before the list is read, so a missing or unreadable list is tried only once
     * per run, and later lookups fall back to the plain filtered name.
     */
    private static boolean readySkinFilesLoaded = false;

    // --- ÖZEL MODEL SINIFI: poz açıları, yüzme, balık tutma ve kelepçe animasyonları ---
    public static class CustomSteveModel extends HumanoidModel<SteveNPC> {
        public CustomSteveModel(ModelPart root) { super(root); }

        /**
         * Posing is built in layers, and the order matters: the parent call comes first, then the
         * arm pivots are pinned and stored angles are added, then swim or fishing replace selected
         * values, and handcuffs override last.
         */
        @Override
        public void m_6973_(SteveNPC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // Zeroing f_104205_ on all six parts before the parent call keeps the += additions
            // below from stacking on a value left by an earlier call, in case the parent does not
            // reset that component itself.
            f_102808_.f_104205_ = 0; f_102810_.f_104205_ = 0; f_102811_.f_104205_ = 0; f_102812_.f_104205_ = 0; f_102813_.f_104205_ = 0; f_102814_.f_104205_ = 0;

            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

            // Kolların pivot noktalarını sabitle
            f_102811_.f_104200_ = -5.0F; f_102811_.f_104201_ = 2.0F; f_102811_.f_104202_ = 0.0F;
            f_102812_.f_104200_ = 5.0F; f_102812_.f_104201_ = 2.0F; f_102812_.f_104202_ = 0.0F;

            // The array must have at least six entries. Indices 0 to 5 feed f_102808_, f_102810_,
            // f_102811_, f_102812_, f_102813_ and f_102814_ in that order. The stored values are
            // degrees, so for example 90 becomes about 1.571 after multiplying by rad.
            Rotations[] poseAngles = entity.getPoseAngles();
            float rad = (float) Math.PI / 180.0F;

            // Kayıtlı poz açılarını (derece) model parçalarına ekle
            f_102808_.f_104203_ += poseAngles[0].m_123156_() * rad; f_102808_.f_104204_ += poseAngles[0].m_123157_() * rad; f_102808_.f_104205_ += poseAngles[0].m_123158_() * rad;
            f_102810_.f_104203_ += poseAngles[1].m_123156_() * rad; f_102810_.f_104204_ += poseAngles[1].m_123157_() * rad; f_102810_.f_104205_ += poseAngles[1].m_123158_() * rad;
            f_102811_.f_104203_ += poseAngles[2].m_123156_() * rad; f_102811_.f_104204_ += poseAngles[2].m_123157_() * rad; f_102811_.f_104205_ += poseAngles[2].m_123158_() * rad;
            f_102812_.f_104203_ += poseAngles[3].m_123156_() * rad; f_102812_.f_104204_ += poseAngles[3].m_123157_() * rad; f_102812_.f_104205_ += poseAngles[3].m_123158_() * rad;
            f_102813_.f_104203_ += poseAngles[4].m_123156_() * rad; f_102813_.f_104204_ += poseAngles[4].m_123157_() * rad; f_102813_.f_104205_ += poseAngles[4].m_123158_() * rad;
            f_102814_.f_104203_ += poseAngles[5].m_123156_() * rad; f_102814_.f_104204_ += poseAngles[5].m_123157_() * rad; f_102814_.f_104205_ += poseAngles[5].m_123158_() * rad;

            // Swimming needs m_20072_ to be true and the NPC not to be pending respawn. It also
            // needs either m_6069_ or a squared value from m_165925_ above 0.0001, so an NPC
            // standing still in water that fails m_6069_ keeps its normal pose.
            boolean swimEffect = entity.m_20072_()
                    && !entity.isInRespawnPendingState()
                    && (entity.m_6069_() || entity.m_20184_().m_165925_() > 0.0001D);
            if (swimEffect) {
                // The phase advances 0.45 per tick. f_102811_ and f_102812_ use phases π apart, so
                // they move opposite each other, swinging by 0.9 around -0.65, which is roughly
                // -1.55 to 0.25. f_102813_ and f_102814_ swing opposite each other by 0.45. These
                // assignments replace the stored pose additions for f_104203_, and f_102808_ keeps
                // 35% of its value minus 0.15.
                float cycle = ageInTicks * 0.45F;
                f_102810_.f_104203_ = 0.35F;
                f_102808_.f_104203_ = (f_102808_.f_104203_ * 0.35F) - 0.15F;
                f_102811_.f_104203_ = Mth.m_14089_(cycle) * 0.9F - 0.65F;
                f_102812_.f_104203_ = Mth.m_14089_(cycle + (float) Math.PI) * 0.9F - 0.65F;
                f_102813_.f_104203_ = Mth.m_14089_(cycle + (float) Math.PI) * 0.45F;
                f_102814_.f_104203_ = Mth.m_14089_(cycle) * 0.45F;
            } else if (entity.shouldUseFishingPose()) {
                // The cast loops every 160 ticks, and the offset of 7 ticks per entity id keeps
                // neighbouring NPCs out of step. From tick 0 to 10 castBack ramps from 0 to 1,
                // from 10 to 22 castForward ramps from 0 to 1, from 22 to 34 settle falls from 1
                // to 0, and from 34 to 160 the rest pose holds. For example, castTick 16 gives
                // castForward 0.5, so f_102811_.f_104203_ = -1.18 + 0.625 = -0.555.
                float castTick = (ageInTicks + entity.m_19879_() * 7) % 160.0F;
                float castBack = castTick < 10.0F ? castTick / 10.0F : 0.0F;
                float castForward = castTick >= 10.0F && castTick < 22.0F ? (castTick - 10.0F) / 12.0F : 0.0F;
                float settle = castTick >= 22.0F && castTick < 34.0F ? 1.0F - ((castTick - 22.0F) / 12.0F) : 0.0F;
                f_102810_.f_104204_ = 0.08F;
                f_102811_.f_104203_ = -1.18F - castBack * 0.95F + castForward * 1.25F - settle * 0.20F;
                f_102811_.f_104204_ = -0.22F - castBack * 0.28F + castForward * 0.18F;
                f_102811_.f_104205_ = 0.08F + castBack * 0.22F - castForward * 0.12F;
                f_102812_.f_104203_ = -0.55F;
                f_102812_.f_104204_ = 0.18F;
            }

            // This comes last, so it overrides the swim, fishing and stored-pose values for
            // f_102811_ and f_102812_. Both get 75 degrees (about 1.309) in f_104203_ and zero in
            // the other two components.
            if (entity.isHandcuffed()) {
                f_102811_.f_104200_ = -5.0F; f_102811_.f_104201_ = 2.0F; f_102811_.f_104202_ = 0.0F;
                f_102811_.f_104203_ = (float) Math.toRadians(75.0D);
                f_102811_.f_104204_ = (float) Math.toRadians(0.0D);
                f_102811_.f_104205_ = (float) Math.toRadians(0.0D);

                f_102812_.f_104200_ = 5.0F; f_102812_.f_104201_ = 2.0F; f_102812_.f_104202_ = 0.0F;
                f_102812_.f_104203_ = (float) Math.toRadians(75.0D);
                f_102812_.f_104204_ = (float) Math.toRadians(0.0D);
                f_102812_.f_104205_ = (float) Math.toRadians(0.0D);
            }
        }
    }

    /**
     * The parent gets a CustomSteveModel so the posing above applies, plus a shadow radius of 0.5.
     * The armor layer gets two extra plain humanoid models built from their own layers, and the
     * restraint layer is registered after it.
     */
    public SteveRenderer(EntityRendererProvider.Context context) {
        super(context, new CustomSteveModel(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        this.m_115326_((RenderLayer)new HumanoidArmorLayer<SteveNPC, HumanoidModel<SteveNPC>, HumanoidModel<SteveNPC>>(this, (HumanoidModel)new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)), (HumanoidModel)new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
        this.m_115326_(new RestraintAccessoryLayer(this));
    }

    /**
     * Returns false for every NPC; the name, class, busy and health rows are drawn by m_7392_
     * itself.
     */
    @Override
    protected boolean m_6512_(SteveNPC entity) { return false; }

    /**
     * Never blocks: it returns the cached location, or DEFAULT_SKIN while a background load is
     * started. Mode 3 reads bundled ready skins, mode 0 treats the value as a player name, mode 1
     * treats it as a URL, and any other mode reads a file from a local folder. The cache key joins
     * mode and value, for example "0_builder".
     */
    @Override
    public ResourceLocation m_5478_(SteveNPC entity) {
        String val = entity.getSkinValue();
        // A null or blank value returns the default without touching the cache, so it never starts
        // a load.
        if (val == null || val.trim().isEmpty()) return DEFAULT_SKIN;

        int mode = entity.getSkinMode();

        // --- ÖNBELLEK (CACHE) ANAHTARI: mod + skin değeri ---
        String cacheKey = mode + "_" + val;

        // The DEFAULT_SKIN placeholder also counts as a hit, so no second load starts while one is
        // pending. A failed load removes the key, so a later frame tries again.
        if (SKIN_CACHE.containsKey(cacheKey)) {
            return SKIN_CACHE.get(cacheKey);
        }

        // --- HAZIR SKIN PAKET MODU ---
        if (mode == 3) {
            // The file name comes from the ready-skin list or the filtered value. It is then
            // reduced to letters, digits, _, . and - and lowercased to build a path; for example,
            // unlisted "Knight Red" resolves to "knightred.png", which gives the path
            // "ready_skin_knightred.png".
            String fileName = resolveReadySkinFile(val);
            String cleanName = fileName.replaceAll("[^a-zA-Z0-9_.-]", "").toLowerCase(Locale.ROOT);
            ResourceLocation newLoc = ResourceLocation.fromNamespaceAndPath("easynpcs", "ready_skin_" + cleanName);

            // The placeholder goes in before the task starts, so frames drawn during the load hit
            // the cache instead of queuing more loads.
            SKIN_CACHE.put(cacheKey, DEFAULT_SKIN);
            CompletableFuture.runAsync(() -> {
                try {
                    String readyFileName = fileName;
                    // Four bundled paths are tried in order and the first stream found wins. If
                    // none is found, the key is dropped so the skin is retried later.
                    InputStream stream = openBundledResource("assets/easynpcs/skins/" + readyFileName);
                    if (stream == null) {
                        stream = openBundledResource("assets/easynpcs/textures/entity/ready_skins/" + readyFileName);
                    }
                    // Yedek olarak examplemod kaynaklarını da dene.
                    if (stream == null) {
                        stream = openBundledResource("assets/examplemod/skins/" + readyFileName);
                    }
                    if (stream == null) {
                        stream = openBundledResource("assets/examplemod/textures/entity/ready_skins/" + readyFileName);
                    }
                    if (stream == null) {
                        SKIN_CACHE.remove(cacheKey);
                        return;
                    }

                    // The image is decoded on the background thread. Registration and the cache
                    // swap are posted to the client thread, so the texture manager is only touched
                    // there, and the cache shows the new location only after it is registered.
                    NativeImage image = NativeImage.m_85058_(stream);
                    Minecraft.m_91087_().execute(() -> {
                        Minecraft.m_91087_().m_91097_().m_118495_(newLoc, new DynamicTexture(image));
                        SKIN_CACHE.put(cacheKey, newLoc);
                    });
                } catch (Exception ignored) {
                    SKIN_CACHE.remove(cacheKey);
                }
            });
            return DEFAULT_SKIN;
        }

        // Skin değerini geçerli bir doku yolu adına çeviriyoruz
        String cleanName;
        // URLs hold characters that are not valid in a path, so the trimmed URL is reduced to a
        // hash in hex; for example, a hash of -1 gives "url_ffffffff". Trimming makes values that
        // differ only in surrounding spaces share one location.
        if (mode == 1) {
            cleanName = "url_" + Integer.toHexString(val.trim().hashCode());
        } else {
            // If filtering leaves nothing, for instance when a name is made only of non-ASCII
            // letters, the hash of the raw value provides the path instead.
            cleanName = val.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "");
            if (cleanName.isEmpty()) cleanName = "skin_" + Integer.toHexString(val.hashCode());
        }

        ResourceLocation newLoc = ResourceLocation.fromNamespaceAndPath("easynpcs", "custom_skin_" + cleanName);

        // Her karede yeni istek başlatmamak için yüklenene kadar geçici Steve dokusu ata
        SKIN_CACHE.put(cacheKey, DEFAULT_SKIN);

        CompletableFuture.runAsync(() -> {
            try {
                InputStream stream;
                if (mode == 0) {
                    // In mode 0 the value is appended unchanged as the name in the skin endpoint
                    // path.
                    stream = openRemoteSkinStream("https://minotar.net/skin/" + val + ".png");
                } else if (mode == 1) {
                    stream = openRemoteSkinStream(val);
                } else {
                    // Files live in examplemod_skins under the directory held in f_91069_, and the
                    // folder is created if it is missing. ".png" is appended unless the name
                    // already ends with it in any case, so "guard" reads guard.png and "Guard.PNG"
                    // is kept as is.
                    File localDir = new File(Minecraft.m_91087_().f_91069_, "examplemod_skins");
                    localDir.mkdirs();
                    File file = new File(localDir, val + (val.toLowerCase(Locale.ROOT).endsWith(".png") ? "" : ".png"));
                    // A value such as "../other" resolves outside the folder. The IOException
                    // falls into the catch below, which clears the cache entry.
                    if (!isInsideFolder(localDir, file)) {
                        throw new IOException("Skin file is outside the skins folder");
                    }
                    stream = new FileInputStream(file);
                }

                // The try-with-resources closes whichever stream the three branches opened, once
                // decoding is done.
                try (InputStream skinStream = stream) {
                    NativeImage image = NativeImage.m_85058_(skinStream);
                    Minecraft.m_91087_().execute(() -> {
                        Minecraft.m_91087_().m_91097_().m_118495_(newLoc, new DynamicTexture(image));
                        SKIN_CACHE.put(cacheKey, newLoc);
                    });
                }
            } catch (Exception ignored) {
                // Yükleme anında hata çıksa da oyunu çökertmiyoruz.
                // Başarısız olan isteği önbellekten temizliyoruz ki sonra tekrar denenebilsin.
                SKIN_CACHE.remove(cacheKey);
            }
        });

        return DEFAULT_SKIN;
    }

    /**
     * Canonical paths resolve ".." segments before comparing. Adding the separator to the base
     * stops a sibling such as "examplemod_skins2" from passing the prefix test. The folder itself
     * also fails, because its own path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Backslashes become slashes, one trailing lowercase ".png" is cut, and the rest is filtered
     * and lowercased to form the lookup key. For example, "skins\Knight.png" becomes
     * "skins/Knight", and then "skinsknight" because the filter removes "/". Unlisted keys fall
     * back to the key plus ".png".
     */
    private static String resolveReadySkinFile(String value) {
        loadReadySkinFiles();
        String raw = value == null ? "" : value.replace('\\', '/').trim();
        if (raw.endsWith(".png")) {
            raw = raw.substring(0, raw.length() - 4);
        }
        String safe = raw.replaceAll("[^a-zA-Z0-9_.-]", "").toLowerCase(Locale.ROOT);
        String file = READY_SKIN_FILES.get(safe);
        return file == null ? safe + ".png" : file;
    }

    /**
     * Blank lines and lines starting with # are skipped. A line with "=" uses the text after the
     * first "=", and ".png" is added when missing. The key is the name without ".png", filtered
     * and lowercased, and a later line with the same key overwrites an earlier one. For example,
     * "Red = knights/Red_Knight" stores "knights/Red_Knight.png" under "knightsred_knight".
     */
    private static void loadReadySkinFiles() {
        if (readySkinFilesLoaded) {
            return;
        }
        readySkinFilesLoaded = true;

        InputStream rawStream = openBundledResource("assets/easynpcs/skins/ready_skins.txt");
        if (rawStream == null) {
            rawStream = openBundledResource("assets/examplemod/skins/ready_skins.txt");
        }

        // A null resource is allowed in try-with-resources and is simply not closed. Any read
        // error ends loading with whatever entries were already stored.
        try (InputStream stream = rawStream) {
            if (stream == null) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String clean = line.trim();
                    if (clean.isEmpty() || clean.startsWith("#")) {
                        continue;
                    }
                    String id = clean;
                    int split = clean.indexOf('=');
                    if (split >= 0) {
                        id = clean.substring(split + 1).trim();
                    }
                    id = id.replace('\\', '/');
                    String file = id.endsWith(".png") ? id : id + ".png";
                    String key = file.substring(0, file.length() - 4).replaceAll("[^a-zA-Z0-9_.-]", "").toLowerCase(Locale.ROOT);
                    if (!key.isEmpty()) {
                        READY_SKIN_FILES.put(key, file);
                    }
                }
            }
        } catch (Exception ignored) {
            // Hazır skin listesi opsiyoneldir; okunamazsa skin ismi doğrudan dosyaymış gibi denenir.
        }
    }

    /**
     * Timeouts are 8 seconds to connect and 15 seconds to read. For HTTP connections,
     * getResponseCode sends the request with redirects enabled, and any status outside 200 to 299
     * becomes an IOException, which the caller turns into a cache removal.
     */
    private static InputStream openRemoteSkinStream(String rawUrl) throws IOException {
        String cleanUrl = cleanRemoteSkinUrl(rawUrl);
        URL url = new URL(cleanUrl);

        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Minecraft EasyNPCs Skin Loader)");
        connection.setRequestProperty("Accept", "image/png,image/*;q=0.9,*/*;q=0.8");

        if (connection instanceof HttpURLConnection http) {
            http.setInstanceFollowRedirects(true);
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Skin URL returned HTTP " + code);
            }
        }

        return connection.getInputStream();
    }

    private static String cleanRemoteSkinUrl(String rawUrl) throws IOException {
        String clean = rawUrl == null ? "" : rawUrl.trim();
        if (clean.startsWith("<") && clean.endsWith(">") && clean.length() > 2) {
            clean = clean.substring(1, clean.length() - 1).trim();
        }
        clean = clean.replace("&amp;", "&");
        clean = clean.replace("\\", "/");
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) {
            if (clean.startsWith("cdn.discordapp.com/") || clean.startsWith("media.discordapp.net/") || clean.startsWith("discord.com/")) {
                clean = "https://" + clean;
            }
        }
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) {
            throw new IOException("Skin URL must start with http:// or https://");
        }
        return clean;
    }

    /**
     * The context class loader is tried first, then this class's own loader. Null means neither
     * found the path, and the caller owns and must close any stream returned.
     */
    private static InputStream openBundledResource(String path) {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        InputStream stream = contextLoader == null ? null : contextLoader.getResourceAsStream(path);
        if (stream == null) {
            stream = SteveRenderer.class.getClassLoader().getResourceAsStream(path);
        }
        return stream;
    }

    /**
     * NPCs hidden by schedule or by the quest filter are culled. An NPC drawn at a quest-follow
     * origin skips the frustum test, because it appears away from its real position.
     */
    @Override
    public boolean m_5523_(SteveNPC entity, Frustum camera, double camX, double camY, double camZ) {
        return !entity.isTimeScheduleHidden()
                && ClientQuestTracker.shouldShowQuestVisibleNpc(entity)
                && (shouldRenderQuestFollowAtOrigin(entity) || super.m_5523_(entity, camera, camX, camY, camZ));
    }

    /**
     * True only when follow is active, a local player exists, a follow player id is set, and that
     * id differs from the one given by m_20148_ on mc.f_91074_. The following player therefore
     * sees the NPC at its real position, while other players see it at the origin.
     */
    private boolean shouldRenderQuestFollowAtOrigin(SteveNPC entity) {
        if (entity == null || !entity.isQuestFollowActiveForRender()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || entity.getQuestFollowPlayerUuidForRender() == null) {
            return false;
        }
        return !entity.getQuestFollowPlayerUuidForRender().equals(mc.f_91074_.m_20148_());
    }

    @Override
    public void m_7392_(SteveNPC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The same checks as the cull test are repeated here, so a render call that arrives anyway
        // draws nothing.
        if (entity.isTimeScheduleHidden() || !ClientQuestTracker.shouldShowQuestVisibleNpc(entity)) {
            return;
        }

        // The outer push is matched by the pop at the end. Because the translation sits inside it,
        // the model, rig, icon and labels all move together.
        boolean renderAtQuestOrigin = shouldRenderQuestFollowAtOrigin(entity);
        poseStack.m_85836_();
        if (renderAtQuestOrigin) {
            // The shift is the origin minus the entity position; for example, origin (100, 64,
            // 200) and entity (110, 64, 195) give (-10, 0, 5).
            poseStack.m_85837_(
                    entity.getQuestFollowOriginXForRender() - entity.m_20185_(),
                    entity.getQuestFollowOriginYForRender() - entity.m_20186_(),
                    entity.getQuestFollowOriginZForRender() - entity.m_20189_()
            );
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        renderFishingRig(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        renderQuestIcon(entity, poseStack, buffer, packedLight);
        
        // Being pending respawn hides the name, health and busy rows, but not the class tag. The
        // tag still only appears when at least one of those three rows opens the label block.
        boolean hiddenByState = entity.isInRespawnPendingState();
        boolean showName = entity.m_6052_() && !hiddenByState;
        boolean showHealthBar = entity.shouldShowHealthBar() && !hiddenByState;
        String classId = NpcClassRegistry.sanitize(entity.getNpcClassId());
        boolean showClassTag = entity.shouldShowClassTag() && !classId.isEmpty();
        boolean showQuestBusy = !hiddenByState && ClientQuestNpcLockCache.isLockedByOther(entity.getMattupolisNpcId());
        // A class tag alone does not open this block.
        if (showName || showHealthBar || showQuestBusy) {
                // The stack rises 0.15 for each row beyond the first; for example, three rows give
                // 0.72 + 0.30 = 1.02 above the height from m_20206_.
                int visibleRows = (showQuestBusy ? 1 : 0) + (showName ? 1 : 0) + (showClassTag ? 1 : 0) + (showHealthBar ? 1 : 0);
                float labelLift = 0.72F + (Math.max(0, visibleRows - 1) * 0.15F);
                poseStack.m_85836_();
                poseStack.m_252880_(0.0F, entity.m_20206_() + labelLift, 0.0F); 
                poseStack.m_252781_(this.f_114476_.m_253208_()); 
                // The negative X and Y scale flips font space, where Y grows downward, so text
                // reads upright, with one font unit equal to 1/40 of a block.
                poseStack.m_85841_(-0.025F, -0.025F, 0.025F); 

                Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
                int backgroundColor = 0x3F000000;
                // Rows stack downward in the order busy, name, class and health. nextTextY
                // advances 10 after each full-size row and 9 after the smaller class row.
                int nextTextY = 0;

                if (showQuestBusy) {
                        String busy = Component.m_237115_("gui.examplemod.renderer.busy").getString();
                        this.m_114481_().m_271703_(busy, -this.m_114481_().m_92895_(busy) / 2, nextTextY, 0xFFFF3030, false, matrix4f, buffer, Font.DisplayMode.NORMAL, backgroundColor, packedLight);
                        nextTextY += 10;
                }

                if (showName) {
                        String name = entity.getNpcName();
                        int nameColor = 0xFFFFFFFF;
                        // Target and active rescue or threat guard checks come before the
                        // follow-target check, so an NPC that matches both gets the first colour,
                        // the same one used for the busy row.
                        if (ClientQuestTracker.isTarget(entity) || ClientQuestTracker.isActiveRescueGuard(entity) || ClientQuestTracker.isActiveThreatGuard(entity)) {
                                nameColor = 0xFFFF3030;
                        } else if (ClientQuestTracker.isFollowQuestTarget(entity)) {
                                nameColor = 0xFFFFE066;
                        }
                        this.m_114481_().m_271703_(name, -this.m_114481_().m_92895_(name) / 2, nextTextY, nameColor, false, matrix4f, buffer, Font.DisplayMode.NORMAL, backgroundColor, packedLight);
                        nextTextY += 10;
                }

                if (showClassTag) {
                        String classTag = "<" + NpcClassRegistry.displayName(classId).getString() + ">";
                        // The tag is translated to nextTextY before it is scaled to 0.75, so the
                        // scale shrinks the text but does not move its row. It is pushed and
                        // popped on its own, so the following rows keep the full-size matrix.
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.0F, nextTextY, 0.0F);
                        poseStack.m_85841_(0.75F, 0.75F, 1.0F);
                        Matrix4f classMatrix = poseStack.m_85850_().m_252922_();
                        this.m_114481_().m_271703_(classTag, -this.m_114481_().m_92895_(classTag) / 2.0F, 0, entity.getClassTagColor(), false, classMatrix, buffer, Font.DisplayMode.NORMAL, backgroundColor, packedLight);
                        poseStack.m_85849_();
                        nextTextY += 9;
                }

                if (showHealthBar) {
                        // The number of filled boxes is health divided by maximum, times 10,
                        // truncated; for example, 7.5 of 20 gives 3.75, which draws 3 filled and 7
                        // empty boxes. Health above the maximum fills all ten.
                        int currentSegments = (int)((entity.m_21223_() / entity.m_21233_()) * 10.0f);
                        StringBuilder barBuilder = new StringBuilder();
                        for (int i = 0; i < 10; i++) {
                                // Dolu ve boş can kutuları
                                if (i < currentSegments) barBuilder.append("■"); 
                                else barBuilder.append("□"); 
                        }
                        String healthBar = barBuilder.toString();

                        this.m_114481_().m_271703_(healthBar, -this.m_114481_().m_92895_(healthBar) / 2, nextTextY, 0xFF0000, false, matrix4f, buffer, Font.DisplayMode.NORMAL, backgroundColor, packedLight);
                }
                // This pop closes the label block's push; the one after it closes the outer push
                // from the start of the method.
                poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * Nothing is drawn for an NPC pending respawn or when the tracker's id maps to no texture. The
     * icon is a one-block square, scaled by 1.02 and raised 1.55 above the entity height, with its
     * lower corners using v = 1 so the image is not upside down.
     */
    private void renderQuestIcon(SteveNPC entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity == null || entity.isInRespawnPendingState()) {
            return;
        }

        ResourceLocation icon = iconTexture(ClientQuestTracker.questIconForNpc(entity));
        if (icon == null) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() + 1.55D, 0.0D);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_85841_(1.02F, 1.02F, 1.02F);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(icon));
        float halfSize = 0.5F;
        addIconVertex(vc, matrix, normal, packedLight, -halfSize, -halfSize, 0.0F, 0.0F, 1.0F);
        addIconVertex(vc, matrix, normal, packedLight, halfSize, -halfSize, 0.0F, 1.0F, 1.0F);
        addIconVertex(vc, matrix, normal, packedLight, halfSize, halfSize, 0.0F, 1.0F, 0.0F);
        addIconVertex(vc, matrix, normal, packedLight, -halfSize, halfSize, 0.0F, 0.0F, 0.0F);
        poseStack.m_85849_();
    }

    /**
     * Only the eight listed ids map to a texture; null, blank or unknown ids give null, which
     * suppresses the icon.
     */
    private static ResourceLocation iconTexture(String iconId) {
        if (iconId == null || iconId.isBlank()) {
            return null;
        }
        return switch (iconId) {
            case "quest_available" -> ICON_QUEST_AVAILABLE;
            case "quest_complete" -> ICON_QUEST_COMPLETE;
            case "target_kill" -> ICON_TARGET_KILL;
            case "target_follow" -> ICON_TARGET_FOLLOW;
            case "target_kidnap" -> ICON_TARGET_KIDNAP;
            case "target_rescue" -> ICON_TARGET_RESCUE;
            case "target_threat" -> ICON_TARGET_THREAT;
            case "guard_enemy" -> ICON_GUARD_ENEMY;
            default -> null;
        };
    }

    /**
     * Every vertex is fully white and opaque, uses overlay f_118083_ and has a fixed normal of (0,
     * 1, 0).
     */
    private static void addIconVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int packedLight, float x, float y, float z, float u, float v) {
        consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    /**
     * The gag follows f_102808_'s transform, while the handcuffs are drawn in the layer's base
     * pose, untied to any part. That placement works because the handcuffed pose holds both arms
     * at a fixed angle.
     */
    private static class RestraintAccessoryLayer extends RenderLayer<SteveNPC, HumanoidModel<SteveNPC>> {
        private RestraintAccessoryLayer(SteveRenderer parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, SteveNPC entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!entity.isGagged() && !entity.isHandcuffed()) {
                return;
            }

            HumanoidModel<SteveNPC> model = this.m_117386_();
            if (entity.isGagged()) {
                poseStack.m_85836_();
                // The push and pop keep the transform of f_102808_, applied through m_104299_,
                // from carrying into the handcuff draw that follows.
                model.f_102808_.m_104299_(poseStack);
                renderFittedMouthGag(poseStack, buffer, packedLight);
                poseStack.m_85849_();
            }
            if (entity.isHandcuffed()) {
                renderFittedHandcuffs(poseStack, buffer, packedLight);
            }
        }

        /**
         * A box spans from (fx, fy, fz) to (tx, ty, tz) in sixteenth-block units, with y counted
         * up from 0 and converted by bbYToMc. Each FaceUv holds texture pixel corners, and a u2
         * smaller than u1 mirrors that face.
         */
        private record AccessoryBox(float fx, float fy, float fz, float tx, float ty, float tz,
                                    FaceUv north, FaceUv south, FaceUv east, FaceUv west, FaceUv up, FaceUv down) {
        }

        private record FaceUv(float u1, float v1, float u2, float v2) {
        }

        /**
         * Three boxes, each 3 units tall between y 24 and 27: two 5-by-1 plates at z -7 and z 2,
         * joined by a 1-wide bar spanning z -7 to 3 at x 4.
         */
        private static final AccessoryBox[] MOUTH_GAG_BOXES = new AccessoryBox[] {
                new AccessoryBox(-1.0F, 24.0F, -7.0F, 4.0F, 27.0F, -6.0F,
                        new FaceUv(0.0F, 6.0F, 5.0F, 9.0F), new FaceUv(5.0F, 6.0F, 10.0F, 9.0F),
                        new FaceUv(11.0F, 10.0F, 12.0F, 13.0F), new FaceUv(0.0F, 12.0F, 1.0F, 15.0F),
                        new FaceUv(16.0F, 1.0F, 11.0F, 0.0F), new FaceUv(16.0F, 1.0F, 11.0F, 2.0F)),
                new AccessoryBox(-1.0F, 24.0F, 2.0F, 4.0F, 27.0F, 3.0F,
                        new FaceUv(0.0F, 9.0F, 5.0F, 12.0F), new FaceUv(5.0F, 9.0F, 10.0F, 12.0F),
                        new FaceUv(1.0F, 12.0F, 2.0F, 15.0F), new FaceUv(2.0F, 12.0F, 3.0F, 15.0F),
                        new FaceUv(16.0F, 3.0F, 11.0F, 2.0F), new FaceUv(16.0F, 3.0F, 11.0F, 4.0F)),
                new AccessoryBox(4.0F, 24.0F, -7.0F, 5.0F, 27.0F, 3.0F,
                        new FaceUv(11.0F, 4.0F, 12.0F, 7.0F), new FaceUv(11.0F, 7.0F, 12.0F, 10.0F),
                        new FaceUv(0.0F, 0.0F, 10.0F, 3.0F), new FaceUv(0.0F, 3.0F, 10.0F, 6.0F),
                        new FaceUv(11.0F, 10.0F, 10.0F, 0.0F), new FaceUv(11.0F, 10.0F, 10.0F, 20.0F))
        };

        /**
         * The gag group pivots 90 degrees, through renderAccessoryGroup's rotationY branch, about
         * the point (1, 16, -1) before its boxes are drawn.
         */
        private static void renderFittedMouthGag(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(WORN_MOUTH_GAG_TEXTURE));
            renderAccessoryGroup(poseStack, consumer, packedLight, WORN_MOUTH_GAG_TEXTURE_SIZE, false, 1.0F, 16.0F, -1.0F, 0.0F, 90.0F, 0.0F, MOUTH_GAG_BOXES);
        }

        /**
         * Six unit cubes at depth 9.5 to 10.5, stepping up from y 15 to 17 on both sides of x 0
         * and reaching out to x -3 and 3.
         */
        private static final AccessoryBox[] HANDCUFF_CHAIN_BOXES = new AccessoryBox[] {
                new AccessoryBox(0.0F, 15.0F, 9.5F, 1.0F, 16.0F, 10.5F,
                        new FaceUv(29.0F, 25.0F, 30.0F, 26.0F), new FaceUv(29.0F, 29.0F, 30.0F, 30.0F),
                        new FaceUv(29.0F, 27.0F, 30.0F, 28.0F), new FaceUv(27.0F, 30.0F, 28.0F, 31.0F),
                        new FaceUv(21.0F, 32.0F, 20.0F, 31.0F), new FaceUv(32.0F, 20.0F, 31.0F, 21.0F)),
                new AccessoryBox(1.0F, 16.0F, 9.5F, 2.0F, 17.0F, 10.5F,
                        new FaceUv(22.0F, 31.0F, 23.0F, 32.0F), new FaceUv(24.0F, 31.0F, 25.0F, 32.0F),
                        new FaceUv(31.0F, 22.0F, 32.0F, 23.0F), new FaceUv(31.0F, 24.0F, 32.0F, 25.0F),
                        new FaceUv(32.0F, 27.0F, 31.0F, 26.0F), new FaceUv(32.0F, 28.0F, 31.0F, 29.0F)),
                new AccessoryBox(-2.0F, 16.0F, 9.5F, -1.0F, 17.0F, 10.5F,
                        new FaceUv(29.0F, 31.0F, 30.0F, 32.0F), new FaceUv(32.0F, 0.0F, 33.0F, 1.0F),
                        new FaceUv(31.0F, 30.0F, 32.0F, 31.0F), new FaceUv(32.0F, 2.0F, 33.0F, 3.0F),
                        new FaceUv(33.0F, 5.0F, 32.0F, 4.0F), new FaceUv(33.0F, 6.0F, 32.0F, 7.0F)),
                new AccessoryBox(2.0F, 17.0F, 9.5F, 3.0F, 18.0F, 10.5F,
                        new FaceUv(32.0F, 8.0F, 33.0F, 9.0F), new FaceUv(32.0F, 12.0F, 33.0F, 13.0F),
                        new FaceUv(32.0F, 10.0F, 33.0F, 11.0F), new FaceUv(32.0F, 14.0F, 33.0F, 15.0F),
                        new FaceUv(33.0F, 17.0F, 32.0F, 16.0F), new FaceUv(33.0F, 18.0F, 32.0F, 19.0F)),
                new AccessoryBox(-3.0F, 17.0F, 9.5F, -2.0F, 18.0F, 10.5F,
                        new FaceUv(26.0F, 32.0F, 27.0F, 33.0F), new FaceUv(0.0F, 33.0F, 1.0F, 34.0F),
                        new FaceUv(31.0F, 32.0F, 32.0F, 33.0F), new FaceUv(2.0F, 33.0F, 3.0F, 34.0F),
                        new FaceUv(5.0F, 34.0F, 4.0F, 33.0F), new FaceUv(7.0F, 33.0F, 6.0F, 34.0F)),
                new AccessoryBox(-1.0F, 15.0F, 9.5F, 0.0F, 16.0F, 10.5F,
                        new FaceUv(8.0F, 33.0F, 9.0F, 34.0F), new FaceUv(12.0F, 33.0F, 13.0F, 34.0F),
                        new FaceUv(10.0F, 33.0F, 11.0F, 34.0F), new FaceUv(14.0F, 33.0F, 15.0F, 34.0F),
                        new FaceUv(17.0F, 34.0F, 16.0F, 33.0F), new FaceUv(19.0F, 33.0F, 18.0F, 34.0F))
        };

        /**
         * Four boxes forming a closed rectangular loop, 6 wide and 6 tall and one unit deep,
         * spanning x 3 to 9 and y 15 to 21.
         */
        private static final AccessoryBox[] HANDCUFF_LEFT_BOXES = new AccessoryBox[] {
                new AccessoryBox(8.0F, 16.0F, 3.0F, 9.0F, 20.0F, 4.0F,
                        new FaceUv(21.0F, 26.0F, 22.0F, 30.0F), new FaceUv(25.0F, 26.0F, 26.0F, 30.0F),
                        new FaceUv(23.0F, 26.0F, 24.0F, 30.0F), new FaceUv(27.0F, 20.0F, 28.0F, 24.0F),
                        new FaceUv(21.0F, 34.0F, 20.0F, 33.0F), new FaceUv(34.0F, 20.0F, 33.0F, 21.0F)),
                new AccessoryBox(3.0F, 15.0F, 3.0F, 9.0F, 16.0F, 4.0F,
                        new FaceUv(20.0F, 20.0F, 26.0F, 21.0F), new FaceUv(20.0F, 22.0F, 26.0F, 23.0F),
                        new FaceUv(22.0F, 33.0F, 23.0F, 34.0F), new FaceUv(33.0F, 22.0F, 34.0F, 23.0F),
                        new FaceUv(26.0F, 25.0F, 20.0F, 24.0F), new FaceUv(31.0F, 0.0F, 25.0F, 1.0F)),
                new AccessoryBox(3.0F, 16.0F, 3.0F, 4.0F, 20.0F, 4.0F,
                        new FaceUv(27.0F, 25.0F, 28.0F, 29.0F), new FaceUv(2.0F, 28.0F, 3.0F, 32.0F),
                        new FaceUv(0.0F, 28.0F, 1.0F, 32.0F), new FaceUv(4.0F, 28.0F, 5.0F, 32.0F),
                        new FaceUv(25.0F, 34.0F, 24.0F, 33.0F), new FaceUv(34.0F, 24.0F, 33.0F, 25.0F)),
                new AccessoryBox(3.0F, 20.0F, 3.0F, 9.0F, 21.0F, 4.0F,
                        new FaceUv(25.0F, 2.0F, 31.0F, 3.0F), new FaceUv(25.0F, 4.0F, 31.0F, 5.0F),
                        new FaceUv(33.0F, 26.0F, 34.0F, 27.0F), new FaceUv(28.0F, 33.0F, 29.0F, 34.0F),
                        new FaceUv(31.0F, 7.0F, 25.0F, 6.0F), new FaceUv(31.0F, 8.0F, 25.0F, 9.0F))
        };

        /**
         * The same loop shape as the left table, mirrored to x -9 to -3 and set one unit deeper at
         * z 4 to 5.
         */
        private static final AccessoryBox[] HANDCUFF_RIGHT_BOXES = new AccessoryBox[] {
                new AccessoryBox(-4.0F, 16.0F, 4.0F, -3.0F, 20.0F, 5.0F,
                        new FaceUv(6.0F, 28.0F, 7.0F, 32.0F), new FaceUv(10.0F, 28.0F, 11.0F, 32.0F),
                        new FaceUv(8.0F, 28.0F, 9.0F, 32.0F), new FaceUv(12.0F, 28.0F, 13.0F, 32.0F),
                        new FaceUv(34.0F, 29.0F, 33.0F, 28.0F), new FaceUv(34.0F, 30.0F, 33.0F, 31.0F)),
                new AccessoryBox(-9.0F, 15.0F, 4.0F, -3.0F, 16.0F, 5.0F,
                        new FaceUv(25.0F, 10.0F, 31.0F, 11.0F), new FaceUv(25.0F, 12.0F, 31.0F, 13.0F),
                        new FaceUv(33.0F, 32.0F, 34.0F, 33.0F), new FaceUv(34.0F, 0.0F, 35.0F, 1.0F),
                        new FaceUv(31.0F, 15.0F, 25.0F, 14.0F), new FaceUv(31.0F, 16.0F, 25.0F, 17.0F)),
                new AccessoryBox(-9.0F, 16.0F, 4.0F, -8.0F, 20.0F, 5.0F,
                        new FaceUv(14.0F, 28.0F, 15.0F, 32.0F), new FaceUv(18.0F, 28.0F, 19.0F, 32.0F),
                        new FaceUv(16.0F, 28.0F, 17.0F, 32.0F), new FaceUv(29.0F, 20.0F, 30.0F, 24.0F),
                        new FaceUv(35.0F, 3.0F, 34.0F, 2.0F), new FaceUv(35.0F, 4.0F, 34.0F, 5.0F)),
                new AccessoryBox(-9.0F, 20.0F, 4.0F, -3.0F, 21.0F, 5.0F,
                        new FaceUv(25.0F, 18.0F, 31.0F, 19.0F), new FaceUv(0.0F, 26.0F, 6.0F, 27.0F),
                        new FaceUv(34.0F, 6.0F, 35.0F, 7.0F), new FaceUv(34.0F, 8.0F, 35.0F, 9.0F),
                        new FaceUv(13.0F, 27.0F, 7.0F, 26.0F), new FaceUv(20.0F, 26.0F, 14.0F, 27.0F))
        };

        /**
         * All three groups share one consumer. Each is tilted about its own origin through the
         * rotationX branch: the chain and the left loop by 17.5 degrees, and the right loop by 15
         * degrees.
         */
        private static void renderFittedHandcuffs(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(WORN_HANDCUFFS_TEXTURE));
            renderAccessoryGroup(poseStack, consumer, packedLight, WORN_HANDCUFFS_TEXTURE_SIZE, false, 0, 33.0F, 22.0F, 17.5F, 0.0F, 0.0F, HANDCUFF_CHAIN_BOXES);
            renderAccessoryGroup(poseStack, consumer, packedLight, WORN_HANDCUFFS_TEXTURE_SIZE, false, -4.0F, 14.0F, 14.0F, 17.5F, 0.0F, 0.0F, HANDCUFF_LEFT_BOXES);
            renderAccessoryGroup(poseStack, consumer, packedLight, WORN_HANDCUFFS_TEXTURE_SIZE, false, -16.0F, 15.0F, 15.0F, 15.0F, 0.0F, 0.0F, HANDCUFF_RIGHT_BOXES);
        }

        /**
         * Translating to the origin, rotating, then translating back makes the rotation pivot on
         * the origin instead of the layer origin. Rotations apply in X, Y, Z order, zero angles
         * are skipped, and the X and Z angles are negated while Y is not. For example, the chain
         * origin y of 33 becomes (24 - 33) / 16 = -0.5625.
         */
        private static void renderAccessoryGroup(PoseStack poseStack, VertexConsumer consumer, int packedLight, int textureSize, boolean mirrorZ, float originX, float originY, float originZ, float rotationX, float rotationY, float rotationZ, AccessoryBox[] boxes) {
            poseStack.m_85836_();

            float ox = bbXToMc(originX);
            float oy = bbYToMc(originY);
            float oz = bbZToMc(originZ, mirrorZ);
            poseStack.m_252880_(ox, oy, oz);
            if (rotationX != 0.0F) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-rotationX));
            }
            if (rotationY != 0.0F) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationY));
            }
            if (rotationZ != 0.0F) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(-rotationZ));
            }
            poseStack.m_252880_(-ox, -oy, -oz);

            for (AccessoryBox box : boxes) {
                renderAccessoryBox(poseStack, consumer, packedLight, textureSize, mirrorZ, box);
            }
            poseStack.m_85849_();
        }

        /**
         * y1 is taken from ty and y2 from fy, because bbYToMc reverses direction, so y1 is the
         * smaller value; for example, fy 24 and ty 27 give y1 = -0.1875 and y2 = 0. For the same
         * reason, "up" is drawn at y1 with normal (0, -1, 0), and "down" at y2 with normal (0, 1,
         * 0).
         */
        private static void renderAccessoryBox(PoseStack poseStack, VertexConsumer consumer, int packedLight, int textureSize, boolean mirrorZ, AccessoryBox box) {
            float x1 = bbXToMc(box.fx);
            float x2 = bbXToMc(box.tx);
            float y1 = bbYToMc(box.ty);
            float y2 = bbYToMc(box.fy);
            float z1 = bbZToMc(box.fz, mirrorZ);
            float z2 = bbZToMc(box.tz, mirrorZ);

            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normal = pose.m_252943_();

            renderFace(consumer, matrix, normal, packedLight, textureSize, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1, box.north, 0.0F, 0.0F, -1.0F);
            renderFace(consumer, matrix, normal, packedLight, textureSize, x2, y1, z2, x1, y1, z2, x1, y2, z2, x2, y2, z2, box.south, 0.0F, 0.0F, 1.0F);
            renderFace(consumer, matrix, normal, packedLight, textureSize, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1, box.east, 1.0F, 0.0F, 0.0F);
            renderFace(consumer, matrix, normal, packedLight, textureSize, x1, y1, z2, x1, y1, z1, x1, y2, z1, x1, y2, z2, box.west, -1.0F, 0.0F, 0.0F);
            renderFace(consumer, matrix, normal, packedLight, textureSize, x1, y1, z2, x2, y1, z2, x2, y1, z1, x1, y1, z1, box.up, 0.0F, -1.0F, 0.0F);
            renderFace(consumer, matrix, normal, packedLight, textureSize, x1, y2, z1, x2, y2, z1, x2, y2, z2, x1, y2, z2, box.down, 0.0F, 1.0F, 0.0F);
        }

        /**
         * Pixel UVs are divided by the texture size, and the four corners take (min, min), (max,
         * min), (max, max) and (min, max) in order. For example, u from 29 to 30 on a 64-pixel
         * texture gives about 0.453 to 0.469.
         */
        private static void renderFace(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int packedLight, int textureSize, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, FaceUv uv, float nx, float ny, float nz) {
            float minU = uv.u1 / textureSize;
            float minV = uv.v1 / textureSize;
            float maxU = uv.u2 / textureSize;
            float maxV = uv.v2 / textureSize;
            addVertex(consumer, matrix, normal, packedLight, x1, y1, z1, minU, minV, nx, ny, nz);
            addVertex(consumer, matrix, normal, packedLight, x2, y2, z2, maxU, minV, nx, ny, nz);
            addVertex(consumer, matrix, normal, packedLight, x3, y3, z3, maxU, maxV, nx, ny, nz);
            addVertex(consumer, matrix, normal, packedLight, x4, y4, z4, minU, maxV, nx, ny, nz);
        }

        private static void addVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int packedLight, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
            consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, nx, ny, nz).m_5752_();
        }

        private static float bbXToMc(float x) {
            return x * PIXEL;
        }

        private static float bbYToMc(float y) {
            // Y is measured down from 24, so 24 maps to 0 and 16 maps to 0.5 blocks.
            return (24.0F - y) * PIXEL;
        }

        /**
         * With mirrorZ set, depth is negated before scaling; every caller here passes false.
         */
        private static float bbZToMc(float z, boolean mirrorZ) {
            return (mirrorZ ? -z : z) * PIXEL;
        }
    }

    /**
     * Draws only when the NPC is in the fishing pose and has a target block. Yaw is interpolated
     * between f_19859_ and entityYaw by partialTicks. The line starts 0.58 along the forward
     * vector and 0.24 against the side vector, 1.42 up. It ends at the block's horizontal centre,
     * 0.18 above its base, measured from the interpolated entity position.
     */
    private void renderFishingRig(SteveNPC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!entity.shouldUseFishingPose()) {
            return;
        }
        BlockPos targetPos = entity.getFishingTargetForRender().orElse(null);
        if (targetPos == null) {
            return;
        }

        float yawRad = (float) Math.toRadians(Mth.m_14189_(partialTicks, entity.f_19859_, entityYaw));
        double forwardX = -Mth.m_14031_(yawRad);
        double forwardZ = Mth.m_14089_(yawRad);
        double sideX = Mth.m_14089_(yawRad);
        double sideZ = Mth.m_14031_(yawRad);

        double startX = forwardX * 0.58D + sideX * -0.24D;
        double startY = 1.42D;
        double startZ = forwardZ * 0.58D + sideZ * -0.24D;

        Vec3 entityPos = entity.m_20318_(partialTicks);
        double endX = targetPos.m_123341_() + 0.5D - entityPos.f_82479_;
        double endY = targetPos.m_123342_() + 0.18D - entityPos.f_82480_;
        double endZ = targetPos.m_123343_() + 0.5D - entityPos.f_82481_;

        renderVanillaStyleFishingLine(poseStack, buffer, startX, startY, startZ, endX, endY, endZ);
        renderFishingHookSprite(poseStack, buffer, packedLight, endX, endY, endZ);
    }

    /**
     * Seventeen points, i from 0 to 16, trace the line. Height follows (t² + t) / 2 of dy, so the
     * midpoint (t = 0.5) sits at 0.375 of the drop, and it is lowered further by a sag term scaled
     * by 0.18 and computed from t·π. Every point uses the whole start-to-end vector as its normal.
     */
    private void renderVanillaStyleFishingLine(PoseStack poseStack, MultiBufferSource buffer, double startX, double startY, double startZ, double endX, double endY, double endZ) {
        VertexConsumer line = buffer.m_6299_(RenderType.m_173247_());
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        for (int i = 0; i <= 16; i++) {
            float t = i / 16.0F;
            float sag = Mth.m_14031_(t * (float) Math.PI) * 0.18F;
            float x = (float) (startX + dx * t);
            float y = (float) (startY + dy * (t * t + t) * 0.5D - sag);
            float z = (float) (startZ + dz * t);
            line.m_252986_(matrix, x, y, z).m_6122_(25, 25, 25, 255).m_252939_(normal, (float) dx, (float) dy, (float) dz).m_5752_();
        }
    }

    /**
     * The hook is a unit quad at the line's end, turned with the same rotation as the labels, then
     * turned another 180 degrees about Axis.f_252436_ and scaled to 0.45.
     */
    private void renderFishingHookSprite(PoseStack poseStack, MultiBufferSource buffer, int packedLight, double x, double y, double z) {
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(0.45F, 0.45F, 0.45F);

        VertexConsumer sprite = buffer.m_6299_(RenderType.m_110452_(FISHING_HOOK_TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        addHookVertex(sprite, matrix, normal, packedLight, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F);
        addHookVertex(sprite, matrix, normal, packedLight, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F);
        addHookVertex(sprite, matrix, normal, packedLight, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F);
        addHookVertex(sprite, matrix, normal, packedLight, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F);
        poseStack.m_85849_();
    }

    /**
     * Same vertex layout as addIconVertex: white, opaque, overlay f_118083_ and a fixed upward
     * normal.
     */
    private static void addHookVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int packedLight, float x, float y, float z, float u, float v) {
        consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }
}
