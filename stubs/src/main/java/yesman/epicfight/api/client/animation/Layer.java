// Stand-in for yesman.epicfight.api.client.animation.Layer: only the members this mod calls.
package yesman.epicfight.api.client.animation;

public class Layer {
    public enum Priority {
        LOWEST, LOW, MIDDLE, HIGH, HIGHEST
    }
}
