// Part of the host stand-in (Minecraft 1.20.1 with Forge): holder of the baked models (none are baked here).
package net.minecraft.client.resources.model;

public class ModelManager {
}
