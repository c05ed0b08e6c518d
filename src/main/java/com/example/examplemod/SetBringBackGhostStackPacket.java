/*
 * Applies a client's choice of item for one row of an NPC quest's bring-back exchange, on either
 * the cost side or the result side. encode and decode pass the fields in one fixed order. handle
 * runs on the server, checks the sender and the row, and updates the sender's open
 * BringBackItemMenu when it shows this NPC and quest. It then rewrites the NPC's stored quest list
 * through QuestRewards, where ensureSize pads the list out to the edited row and trimTrailingEmpty
 * drops empty rows from its end.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetBringBackGhostStackPacket {
    private final int npcId;
    private final int questId;
    private final int row;
    private final boolean resultSide;
    private final ItemStack stack;

    public SetBringBackGhostStackPacket(int npcId, int questId, int row, boolean resultSide, ItemStack stack) {
        this.npcId = npcId;
        this.questId = questId;
        this.row = row;
        this.resultSide = resultSide;
        // A null stack becomes ItemStack.f_41583_, so encode and handle never see null.
        this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    /**
     * Field order must match decode: three ints, a boolean, an item id string, then a count. A
     * stack for which m_41619_ is true goes out with count 0.
     */
    public static void encode(SetBringBackGhostStackPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.row);
        buf.writeBoolean(msg.resultSide);
        if (msg.stack.m_41619_()) {
            buf.m_130070_("");
            buf.writeInt(0);
        } else {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(msg.stack.m_41720_());
            buf.m_130070_(id == null ? "" : id.toString());
            // The count is sent as at least 1, so a non-empty stack passes decode's count > 0
            // test.
            buf.writeInt(Math.max(1, msg.stack.m_41613_()));
        }
    }

    public static SetBringBackGhostStackPacket decode(FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        int questId = buf.readInt();
        int row = buf.readInt();
        boolean resultSide = buf.readBoolean();
        String itemId = buf.m_130277_();
        int count = buf.readInt();
        ItemStack stack = ItemStack.f_41583_;
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // A null id or a count of 0 or less leaves the stack as ItemStack.f_41583_.
        if (id != null && count > 0) {
            stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id));
            stack.m_41764_(Math.max(1, count));
        }
        return new SetBringBackGhostStackPacket(npcId, questId, row, resultSide, stack);
    }

    public static void handle(SetBringBackGhostStackPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread, and each failed check below ends the work with nothing
        // changed.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Level playerLevel = player.m_9236_();
                if (playerLevel instanceof ServerLevel) {
                    ServerLevel level = (ServerLevel)playerLevel;
                    Entity entity = level.m_6815_(msg.npcId);
                    if (entity instanceof SteveNPC) {
                        SteveNPC npc = (SteveNPC)entity;
                        if (!npc.canManageTrades(player)) {
                            return;
                        }
                        // Valid rows are 0 to MAX_EXCHANGE_ROWS - 1.
                        if (msg.row < 0 || msg.row >= BringBackItemMenu.MAX_EXCHANGE_ROWS) {
                            return;
                        }
                        // A non-empty count is clamped to at least 1, so the menu and the stored
                        // row get the same count.
                        ItemStack clean = msg.stack.m_41777_();
                        if (!clean.m_41619_()) {
                            clean.m_41764_(Math.max(1, clean.m_41613_()));
                        }
                        AbstractContainerMenu containerMenu = player.f_36096_;
                        if (containerMenu instanceof BringBackItemMenu) {
                            BringBackItemMenu menu = (BringBackItemMenu)containerMenu;
                            // The live menu changes only when it shows this same NPC and quest id;
                            // the stored data below changes either way.
                            if (menu.getNpc() == npc && menu.getQuestId() == msg.questId) {
                                if (msg.resultSide) {
                                    menu.setExchangeResultStack(msg.row, clean);
                                } else {
                                    menu.setExchangeCostStack(msg.row, clean);
                                }
                            }
                        }
                        List<NpcQuest> quests = QuestRewards.parseQuests(npc.getQuestData());
                        boolean changed = false;
                        for (NpcQuest quest : quests) {
                            if (quest != null && quest.id == msg.questId) {
                                if (quest.bringBackExchangeItems == null) {
                                    quest.bringBackExchangeItems = new ArrayList<>();
                                }
                                if (quest.bringBackExchangeResultItems == null) {
                                    quest.bringBackExchangeResultItems = new ArrayList<>();
                                }
                                List<RewardStackData> target = msg.resultSide ? quest.bringBackExchangeResultItems : quest.bringBackExchangeItems;
                                // Pads the list with ("", 0) entries so that index row exists; row
                                // 3 on a 1-entry list adds three entries.
                                SetBringBackGhostStackPacket.ensureSize(target, msg.row + 1);
                                if (clean.m_41619_()) {
                                    target.set(msg.row, new RewardStackData("", 0));
                                } else {
                                    ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(clean.m_41720_());
                                    target.set(msg.row, new RewardStackData(id.toString(), clean.m_41613_()));
                                }
                                // Clearing the last row shortens the list: clearing row 2 of [A,
                                // B, C] leaves [A, B], but clearing row 0 of [A, B] keeps the
                                // placeholder before B.
                                SetBringBackGhostStackPacket.trimTrailingEmpty(target);
                                if (msg.resultSide) {
                                    // Edits on the result side also replace bringBackItems with a
                                    // new list holding the result entries.
                                    quest.bringBackItems = new ArrayList<>(quest.bringBackExchangeResultItems);
                                }
                                changed = true;
                                // Only the first quest with a matching id is edited.
                                break;
                            }
                        }
                        if (changed) {
                            QuestRewards.syncQuestData(npc, quests);
                        }
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }

    private static void ensureSize(List<RewardStackData> list, int size) {
        while (list.size() < size) {
            list.add(new RewardStackData("", 0));
        }
    }

    /**
     * Removes entries from the end until one has a non-blank id and a count above 0. Null entries
     * count as empty, so a list with only empty entries ends up empty.
     */
    private static void trimTrailingEmpty(List<RewardStackData> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            RewardStackData data = list.get(i);
            if (data != null && data.itemId != null && !data.itemId.isBlank() && data.count > 0) {
                break;
            }
            list.remove(i);
        }
    }
}
