// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client's resource manager; reads assets/<namespace>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final ClassLoader loader;

    public ReloadableResourceManager() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        this.loader = context != null ? context : ReloadableResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = this.loader.getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
