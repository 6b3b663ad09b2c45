// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this mod calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** Survival and adventure players can be hurt; creative and spectator ones cannot. The host sets it. */
    private boolean survivalLike = true;

    public void setSurvivalLike(boolean survivalLike) {
        this.survivalLike = survivalLike;
    }

    /** canHurtPlayer */
    public boolean m_105205_() {
        return survivalLike;
    }
}
