// Stand-in for net.minecraft.client.renderer.culling.Frustum: only the members this mod calls (it is passed along).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
