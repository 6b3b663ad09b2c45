package com.caldanor.jujutsukaisenzone.client.renderer;

/**
 * The open domain's sphere as the client last heard of it (OpenDomainCubemapRenderer passes each
 * sync on). SpaceWarpRenderer ramps its warp near this sphere's surface; the block colour grade
 * itself has no shader in this build, so nothing is drawn here.
 */
public final class OpenDomainBlockGradeRenderer {

    private static boolean active;
    private static double centerX;
    private static double centerY;
    private static double centerZ;
    private static int radius;

    private OpenDomainBlockGradeRenderer() {
    }

    static void activate(double x, double y, double z, int domainRadius) {
        active = true;
        centerX = x;
        centerY = y;
        centerZ = z;
        radius = domainRadius;
    }

    static void deactivate() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    public static double getCenterX() {
        return centerX;
    }

    public static double getCenterY() {
        return centerY;
    }

    public static double getCenterZ() {
        return centerZ;
    }

    public static int getRadius() {
        return radius;
    }
}
