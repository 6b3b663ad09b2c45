// Stand-in for team.creative.cmdcam.server.CMDCamServer: only the members this mod calls.
package team.creative.cmdcam.server;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import team.creative.cmdcam.common.scene.CamScene;

/** The camera scenes saved in each level, by name. */
public class CMDCamServer {
    private static final Map<Level, Map<String, CamScene>> SCENES = new WeakHashMap<>();

    public static void set(Level level, String name, CamScene scene) {
        SCENES.computeIfAbsent(level, l -> new HashMap<>()).put(name, scene);
    }

    /** The scene saved in the level under that name; null if none was. */
    public static CamScene get(Level level, String name) {
        return SCENES.getOrDefault(level, Map.of()).get(name);
    }
}
