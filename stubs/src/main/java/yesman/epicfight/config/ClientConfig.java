// Stand-in for yesman.epicfight.config.ClientConfig: only the members this mod calls.
package yesman.epicfight.config;

import yesman.epicfight.api.utils.math.Vec2i;

public class ClientConfig {
    /** Epic Fight's default charging bar place: centred, a little below the crosshair. */
    private static final int CHARGING_BAR_X = -119;
    private static final int CHARGING_BAR_Y = 60;

    public static Vec2i getChargingBarPosition(int screenWidth, int screenHeight) {
        return new Vec2i(screenWidth / 2 + CHARGING_BAR_X, screenHeight / 2 + CHARGING_BAR_Y);
    }
}
