// Stand-in for yesman.epicfight.world.capabilities.item.CapabilityItem: only the members this mod calls.
package yesman.epicfight.world.capabilities.item;

/** What Epic Fight knows about an item held in combat: its weapon category. */
public class CapabilityItem {
    public enum WeaponCategories {
        NOT_WEAPON, AXE, FIST, GREATSWORD, HOE, PICKAXE, SHOVEL, SWORD, UCHIGATANA, SPEAR, TACHI, TRIDENT, LONGSWORD,
        DAGGER, SHIELD, RANGED
    }

    public enum Styles {
        COMMON, ONE_HAND, TWO_HAND, MOUNT, RANGED, SHEATH, OCHS
    }

    /** The capability of an empty hand or of an item Epic Fight has no data for: bare fists. */
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.FIST);

    private final WeaponCategories weaponCategory;

    public CapabilityItem(WeaponCategories weaponCategory) {
        this.weaponCategory = weaponCategory;
    }

    public WeaponCategories getWeaponCategory() {
        return weaponCategory;
    }
}
