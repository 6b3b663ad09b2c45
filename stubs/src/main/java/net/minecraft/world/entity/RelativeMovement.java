// Stand-in for net.minecraft.world.entity.RelativeMovement: only the members this mod calls.
package net.minecraft.world.entity;

/** Which teleport coordinates are relative; the parameter type of Entity.m_264318_. */
public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
