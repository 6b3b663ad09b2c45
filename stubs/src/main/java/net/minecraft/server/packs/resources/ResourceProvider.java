// Stand-in for Minecraft's ResourceProvider: a source of resources that shader loading is handed.
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
