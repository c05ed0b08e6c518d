/*
 * Immutable repair settings: a wand mode flag, a name and six profiles of exactly five price tiers
 * each, one tier per damage range. The compact constructor pads or trims the profile list and
 * every profile and copies each tier, so every instance, however it is built, has that fixed
 * shape. Encode and decode rely on that shape, writing and reading thirty tiers in profile order.
 * Lookups clamp profile indices and map a damage percentage to a tier, or a tool to a profile.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record MinerRepairSnapshot(boolean priceWandEconomy, String name, List<List<RepairTier>> profiles) {
    public static final int TIER_COUNT = 5;
    public static final int PROFILE_COUNT = 6;
    public static final ItemStack[] PROFILE_ICONS = {
            new ItemStack(Items.f_42422_), new ItemStack(Items.f_42427_), new ItemStack(Items.f_42385_),
            new ItemStack(Items.f_42432_), new ItemStack(Items.f_42390_), new ItemStack(Items.f_42395_)
    };
    public static final ItemStack[] FARMER_PROFILE_ICONS = {
            new ItemStack(Items.f_42424_), new ItemStack(Items.f_42429_), new ItemStack(Items.f_42387_),
            new ItemStack(Items.f_42434_), new ItemStack(Items.f_42392_), new ItemStack(Items.f_42397_)
    };

    public MinerRepairSnapshot {
        name = name == null ? "" : name;
        List<List<RepairTier>> cleanProfiles = new ArrayList<>();
        // Profiles beyond six are cut and missing ones are filled with five EMPTY tiers; for
        // example, the empty list from defaults yields six such profiles.
        if (profiles != null) for (List<RepairTier> profile : profiles) cleanProfiles.add(cleanProfile(profile));
        while (cleanProfiles.size() < PROFILE_COUNT) cleanProfiles.add(cleanProfile(null));
        if (cleanProfiles.size() > PROFILE_COUNT) cleanProfiles = new ArrayList<>(cleanProfiles.subList(0, PROFILE_COUNT));
        profiles = List.copyOf(cleanProfiles);
    }

    public static MinerRepairSnapshot defaults() {
        return new MinerRepairSnapshot(true, "", List.of());
    }

    /**
     * Wraps a single tier list as profile 0; the constructor fills profiles 1 to 5 with EMPTY
     * tiers.
     */
    public static MinerRepairSnapshot fromLegacy(boolean priceWandEconomy, String name, List<RepairTier> tiers) {
        List<List<RepairTier>> profiles = new ArrayList<>();
        profiles.add(cleanProfile(tiers));
        return new MinerRepairSnapshot(priceWandEconomy, name, profiles);
    }

    /**
     * The field order here must match decode; the name is limited to 32 characters and each symbol
     * to 6.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(priceWandEconomy);
        buf.m_130072_(name, 32);
        for (int p = 0; p < PROFILE_COUNT; p++) {
            for (RepairTier tier : profile(p)) {
                buf.m_130055_(tier.currency());
                buf.writeInt(tier.amount());
                buf.m_130072_(tier.symbol(), 6);
            }
        }
    }

    public static MinerRepairSnapshot decode(FriendlyByteBuf buf) {
        boolean priceWandEconomy = buf.readBoolean();
        String name = buf.m_130136_(32);
        List<List<RepairTier>> profiles = new ArrayList<>();
        for (int p = 0; p < PROFILE_COUNT; p++) {
            List<RepairTier> tiers = new ArrayList<>();
            // Java evaluates arguments left to right, so currency, amount and symbol are read in
            // the order encode wrote them.
            for (int i = 0; i < TIER_COUNT; i++) tiers.add(new RepairTier(buf.m_130267_(), buf.readInt(), buf.m_130136_(6)));
            profiles.add(tiers);
        }
        return new MinerRepairSnapshot(priceWandEconomy, name, profiles);
    }

    public List<RepairTier> profile(int profileIndex) {
        // Out-of-range indices are clamped, so -1 reads profile 0 and 9 reads profile 5.
        int index = Math.max(0, Math.min(PROFILE_COUNT - 1, profileIndex));
        return profiles.get(index);
    }

    public RepairTier tierForDamagePercent(int profileIndex, int percent) {
        // Five 20-point bands with inclusive upper bounds: 20 gives tier 0, 21 gives tier 1 and
        // 100 gives tier 4. Negative values land in tier 0 and values above 100 in tier 4.
        int index;
        if (percent <= 20) index = 0;
        else if (percent <= 40) index = 1;
        else if (percent <= 60) index = 2;
        else if (percent <= 80) index = 3;
        else index = 4;
        return profile(profileIndex).get(index);
    }

    // Matches the tool to the profile whose icon shows it; anything else uses profile 0
    public static int profileForTool(ItemStack stack) {
        // The farmer tools for icon indices 1 to 5 are checked first, then the default tools. The
        // items at icon index 0 need no check, since the fall-through returns 0 for them.
        if (stack.m_150930_(Items.f_42429_)) return 1;
        if (stack.m_150930_(Items.f_42387_)) return 2;
        if (stack.m_150930_(Items.f_42434_)) return 3;
        if (stack.m_150930_(Items.f_42392_)) return 4;
        if (stack.m_150930_(Items.f_42397_)) return 5;
        if (stack.m_150930_(Items.f_42427_)) return 1;
        if (stack.m_150930_(Items.f_42385_)) return 2;
        if (stack.m_150930_(Items.f_42432_)) return 3;
        if (stack.m_150930_(Items.f_42390_)) return 4;
        if (stack.m_150930_(Items.f_42395_)) return 5;
        return 0;
    }

    private static List<RepairTier> cleanProfile(List<RepairTier> tiers) {
        List<RepairTier> clean = new ArrayList<>();
        if (tiers != null) {
            // Null entries become EMPTY and the rest are copied; the list is then padded or cut to
            // five.
            for (RepairTier tier : tiers) clean.add(tier == null ? RepairTier.EMPTY : tier.copy());
        }
        while (clean.size() < TIER_COUNT) clean.add(RepairTier.EMPTY);
        if (clean.size() > TIER_COUNT) clean = new ArrayList<>(clean.subList(0, TIER_COUNT));
        return List.copyOf(clean);
    }

    public record RepairTier(ItemStack currency, int amount, String symbol) {
        public static final RepairTier EMPTY = new RepairTier(ItemStack.f_41583_, 1, "");

        public RepairTier {
            // The stack is copied and set to one item, so a tier never keeps a caller's stack or
            // its size. The amount is at least 1, and a null symbol becomes blank.
            currency = currency == null ? ItemStack.f_41583_ : currency.m_41777_();
            if (!currency.m_41619_()) currency.m_41764_(1);
            amount = Math.max(1, amount);
            symbol = symbol == null ? "" : symbol;
        }

        public RepairTier copy() {
            // The constructor copies the stack again, so the new tier holds a stack independent of
            // this one.
            return new RepairTier(currency.m_41777_(), amount, symbol);
        }
    }
}
