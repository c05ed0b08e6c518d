// Part of the host stand-in (Minecraft 1.20.1 with Forge): saves the server's world as NBT under its folder and loads it back.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// Folder layout: level.dat (times), entities.dat, blocks.dat (changed blocks, block entities),
// playerdata/<uuid>.dat, data/<name>.dat (SavedData, written by DimensionDataStorage).
public final class WorldSave {
    private WorldSave() {
    }

    public static void save(Host host) {
        ServerLevel level = host.level();
        File dir = host.worldDir().toFile();
        CompoundTag levelData = new CompoundTag();
        levelData.m_128356_("GameTime", level.m_46467_());
        levelData.m_128356_("DayTime", level.m_46468_());

        ListTag entities = new ListTag();
        for (Entity entity : level.entityList()) {
            CompoundTag tag = new CompoundTag();
            if (!(entity instanceof Player) && entity.m_20223_(tag)) entities.add(tag);
        }

        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : level.changedBlocks().entrySet()) {
            CompoundTag tag = posTag(e.getKey());
            tag.m_128365_("State", writeState(e.getValue()));
            blocks.add(tag);
        }
        ListTag blockEntities = new ListTag();
        for (BlockEntity be : level.blockEntityList()) {
            CompoundTag tag = posTag(be.m_58899_());
            tag.m_128365_("Data", be.m_187482_());
            blockEntities.add(tag);
        }
        CompoundTag blocksRoot = new CompoundTag();
        blocksRoot.m_128365_("Blocks", blocks);
        blocksRoot.m_128365_("BlockEntities", blockEntities);

        // level.dat here holds only GameTime and DayTime under Data, while Minecraft's level.dat
        // also keeps spawn, game rules, weather and much more.
        write(new File(dir, "level.dat"), wrap("Data", levelData));
        write(new File(dir, "entities.dat"), wrap("Entities", entities));
        write(new File(dir, "blocks.dat"), blocksRoot);
        for (ServerPlayer player : host.server().m_6846_().m_11314_()) {
            write(playerFile(host, player), player.m_20240_(new CompoundTag()));
        }
        level.m_8895_().setFolder(new File(dir, "data"));
        level.m_8895_().m_78151_();
    }

    /** Called by Host.start once the server and level exist; a folder without level.dat is a new world. */
    public static void load(Host host) {
        ServerLevel level = host.level();
        File dir = host.worldDir().toFile();
        level.m_8895_().setFolder(new File(dir, "data"));
        File levelFile = new File(dir, "level.dat");
        if (!levelFile.isFile()) return;
        CompoundTag levelData = read(levelFile).m_128469_("Data");
        level.setGameTime(levelData.m_128454_("GameTime"));
        level.m_8615_(levelData.m_128454_("DayTime"));

        CompoundTag blocksRoot = read(new File(dir, "blocks.dat"));
        ListTag blocks = blocksRoot.m_128437_("Blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag tag = blocks.m_128728_(i);
            BlockState state = readState(tag.m_128469_("State"));
            if (state != null) level.m_7731_(pos(tag), state, 0);
        }
        ListTag blockEntities = blocksRoot.m_128437_("BlockEntities", 10);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag tag = blockEntities.m_128728_(i);
            BlockEntity be = level.m_7702_(pos(tag));
            if (be != null) be.m_142466_(tag.m_128469_("Data"));
        }

        ListTag entities = read(new File(dir, "entities.dat")).m_128437_("Entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            EntityType.m_20642_(entities.m_128728_(i), level).ifPresent(level::m_7967_);
        }
    }

    /** Called by Host.join before the player enters the level: his saved data, if any. */
    public static void loadPlayer(Host host, ServerPlayer player) {
        File file = playerFile(host, player);
        if (file.isFile()) player.m_20258_(read(file));
    }

    private static File playerFile(Host host, ServerPlayer player) {
        return new File(host.worldDir().toFile(), "playerdata/" + player.m_20148_() + ".dat");
    }

    // --- block states as {Name, Properties: {name: value}} ---

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        CompoundTag props = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
            props.m_128359_(e.getKey().m_61708_(), valueName(e.getKey(), e.getValue()));
        }
        if (!props.m_128456_()) tag.m_128365_("Properties", props);
        return tag;
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : BuiltInRegistries.f_256975_.m_7745_(id);
        if (block == null) return null;
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property<?> property : state.m_61148_().keySet()) {
            if (props.m_128425_(property.m_61708_(), 8)) state = withValue(state, property, props.m_128461_(property.m_61708_()));
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.m_6940_(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withValue(BlockState state, Property property, String name) {
        for (Object value : property.m_6908_()) {
            if (property.m_6940_((Comparable) value).equals(name)) return state.m_61124_(property, (Comparable) value);
        }
        return state;
    }

    // --- files ---

    private static CompoundTag posTag(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    private static BlockPos pos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    private static CompoundTag wrap(String key, net.minecraft.nbt.Tag value) {
        CompoundTag root = new CompoundTag();
        root.m_128365_(key, value);
        return root;
    }

    private static void write(File file, CompoundTag tag) {
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }

    private static CompoundTag read(File file) {
        if (!file.isFile()) return new CompoundTag();
        try {
            return NbtIo.m_128937_(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
