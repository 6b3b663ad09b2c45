// Stand-in for yesman.epicfight.api.client.model.Meshes: only the members this mod calls.
package yesman.epicfight.api.client.model;

import yesman.epicfight.api.asset.AssetAccessor;

public class Meshes {
    /** A skinned humanoid model; meshes are not loaded here. */
    public static final class HumanoidMesh {
    }

    private static final HumanoidMesh BIPED_MESH = new HumanoidMesh();
    public static final AssetAccessor<HumanoidMesh> BIPED = () -> BIPED_MESH;
}
