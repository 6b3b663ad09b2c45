// Stand-in for net.minecraft.client.MouseHandler: only the members this mod calls. Keeps the cursor position it is given.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    /** Host side: moves the cursor (window pixels). */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** xpos */
    public double m_91589_() {
        return xpos;
    }

    /** ypos */
    public double m_91594_() {
        return ypos;
    }
}
