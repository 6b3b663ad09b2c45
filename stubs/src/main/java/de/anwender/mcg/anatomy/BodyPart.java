// Stand-in for de.anwender.mcg.anatomy.BodyPart: only the members this mod calls.
package de.anwender.mcg.anatomy;

public enum BodyPart {
    HEAD,
    TORSO,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG
}
