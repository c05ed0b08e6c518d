/*
 * Lets the player choose a speed and a loop setting for an NPC route, then starts route recording.
 * The two toggle buttons change the speed and isLoop fields and relabel themselves. The start
 * button copies those fields into the held Movement Tool's tag, sends them to the server in a
 * SyncRoutingModePacket, prints usage hints to chat and closes the screen. Rendering draws only
 * the backdrop, the panel and the header; the buttons come from the init method.
 */
package com.example.examplemod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MovementSetupScreen extends Screen {
    private final int npcId;
    private final String npcName;
    /**
     * Starts at 1.0 to match the "speed_normal" label the speed button is created with.
     */
    private float speed = 1.0f;
    private boolean isLoop = false;

    public MovementSetupScreen(int npcId, String npcName) {
        super(Component.m_237115_("gui.examplemod.movement.setup.title"));
        this.npcId = npcId;
        this.npcName = npcName;
    }

    @Override
    protected void m_7856_() {
        // Widgets are cleared first because init can run again, for example on a resize, and would
        // otherwise stack duplicate buttons.
        this.m_169413_();
        
        // Centres a block 200 wide and 100 tall; a 420x240 screen gives x=110 and y=70.
        int x = (this.f_96543_ - 200) / 2;
        int y = (this.f_96544_ - 100) / 2;

        // Speed Toggle
        ThemedButton btnSpeed = ThemedButton.of(x, y, 200, 20, Component.m_237115_("gui.examplemod.movement.setup.speed_normal").m_130940_(ChatFormatting.YELLOW), b -> {
            // Cycle speeds: 1.0 -> 1.5 -> 0.5 -> 1.0
            if (this.speed == 1.0f) {
                this.speed = 1.5f;
                b.m_93666_(Component.m_237115_("gui.examplemod.movement.setup.speed_fast").m_130940_(ChatFormatting.YELLOW));
            } else if (this.speed == 1.5f) {
                this.speed = 0.5f;
                b.m_93666_(Component.m_237115_("gui.examplemod.movement.setup.speed_slow").m_130940_(ChatFormatting.YELLOW));
            } else {
                // Any value other than 1.0 or 1.5 lands here, so 0.5 wraps back to 1.0. Exact
                // float comparison works because only these three literals are ever assigned.
                this.speed = 1.0f;
                b.m_93666_(Component.m_237115_("gui.examplemod.movement.setup.speed_normal").m_130940_(ChatFormatting.YELLOW));
            }
        });
        this.m_142416_(btnSpeed);

        // Loop Toggle
        ThemedButton btnLoop = ThemedButton.of(x, y + 30, 200, 20, Component.m_237115_("gui.examplemod.movement.setup.loop_off").m_130940_(ChatFormatting.GOLD), b -> {
            // The label is rebuilt from the flipped flag, so the text always matches the state.
            this.isLoop = !this.isLoop;
            b.m_93666_(Component.m_237115_(this.isLoop ? "gui.examplemod.movement.setup.loop_on" : "gui.examplemod.movement.setup.loop_off").m_130940_(ChatFormatting.GOLD));
        });
        this.m_142416_(btnLoop);

        // Start Routing Button
        ThemedButton btnStartRoute = ThemedButton.of(x - 25, y + 60, 250, 20, Component.m_237115_("gui.examplemod.movement.setup.start_routing").m_130940_(ChatFormatting.GREEN), b -> {
            // Update the held Movement Tool NBT locally
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                // Only the main-hand stack is examined. If it is not the tool, the local tag is
                // left alone, but the packet below is still sent.
                ItemStack stack = this.f_96541_.f_91074_.m_21205_();
                if (stack.m_41720_() instanceof MovementToolItem) {
                    // RoutingMode is the flag MovementToolItem checks to turn block clicks into
                    // waypoints and a right-click in air into finishRouting.
                    stack.m_41784_().m_128379_("RoutingMode", true);
                    stack.m_41784_().m_128350_("RouteSpeed", this.speed);
                    stack.m_41784_().m_128379_("RouteLoop", this.isLoop);
                    // Clear any residual points
                    stack.m_41784_().m_128473_("RoutePoints");
                }
                
                // Tell the server to enter routing mode
                PacketHandler.INSTANCE.sendToServer(new SyncRoutingModePacket(true, this.speed, this.isLoop));
                
                // Passing false sends these lines to chat rather than the action bar, so all three
                // hints stay readable.
                this.f_96541_.f_91074_.m_5661_(Component.m_237115_("message.examplemod.routing.started").m_130940_(ChatFormatting.AQUA), false);
                this.f_96541_.f_91074_.m_5661_(Component.m_237115_("message.examplemod.routing.hint_add").m_130940_(ChatFormatting.GRAY), false);
                this.f_96541_.f_91074_.m_5661_(Component.m_237115_("message.examplemod.routing.hint_finish").m_130940_(ChatFormatting.GRAY), false);
            }
            // This also runs when there is no player, so the button always dismisses the screen.
            this.m_7379_(); // Close screen
        });
        this.m_142416_(btnStartRoute);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(guiGraphics, this.f_96543_, this.f_96544_);
        int boxW = 220;
        int boxH = 120;
        // The panel is 220x120 and centred the same way as the 200x100 button block, leaving a
        // 10-pixel margin around it.
        int boxX = (this.f_96543_ - boxW) / 2;
        int boxY = (this.f_96544_ - boxH) / 2;
        GuiTheme.drawPanel(guiGraphics, boxX, boxY, boxW, boxH);
        
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("gui.examplemod.movement.setup.header", this.npcName).m_130940_(ChatFormatting.GREEN), this.f_96543_ / 2, boxY + 10, 0xFFFFFF);

        // super is called last so the buttons are drawn over the panel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game world ticking while this screen is open.
        return false;
    }
}
