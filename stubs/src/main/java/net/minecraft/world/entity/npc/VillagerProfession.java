// Stand-in for net.minecraft.world.entity.npc.VillagerProfession: only the members this mod calls.
package net.minecraft.world.entity.npc;

/**
 * The game's record also holds job-site and work-sound fields.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian");
    public static final VillagerProfession f_35598_ = new VillagerProfession("toolsmith");
    public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");

    @Override
    public String toString() {
        return name;
    }
}
