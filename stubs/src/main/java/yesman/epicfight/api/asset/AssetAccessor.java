// Stand-in for yesman.epicfight.api.asset.AssetAccessor: only the members this mod calls.
package yesman.epicfight.api.asset;

/** A handle to a loaded asset (animation, armature, mesh). */
@FunctionalInterface
public interface AssetAccessor<O> {
    O get();
}
