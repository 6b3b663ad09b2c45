// Stand-in for Minecraft's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long levelTime;
    private final long chunkInhabitedTime;
    private final float moonPhaseFactor;

    /**
     * Unlike Minecraft, derives no effective difficulty from these.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
        this.levelTime = levelTime;
        this.chunkInhabitedTime = chunkInhabitedTime;
        this.moonPhaseFactor = moonPhaseFactor;
    }
}
