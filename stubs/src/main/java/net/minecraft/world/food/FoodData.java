// Stand-in for net.minecraft.world.food.FoodData: only the members this mod calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/** A player's hunger: food level, saturation and the exhaustion that wears them down. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int m_38702_() {
        return foodLevel;
    }

    public float m_38722_() {
        return saturationLevel;
    }

    public float m_150380_() {
        return exhaustionLevel;
    }

    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    public boolean m_38721_() {
        return foodLevel < 20;
    }

    /** Each 4 points of exhaustion take one point of saturation, or of food once saturation is gone. */
    public void m_38711_(Player player) {
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }
}
