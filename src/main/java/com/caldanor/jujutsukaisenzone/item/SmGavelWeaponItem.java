package com.caldanor.jujutsukaisenzone.item;

import net.minecraft.world.item.Item;

/**
 * 裁判榔头：单件近战武器，由判决术式的第一技能授予。形态存在 CustomModelData 里，
 * 由 JudgmentWeaponLogic 读写；战斗模式下右键由 GavelWeaponEvents 发射榔头弹体，
 * 命中有罪者的加伤也在那里结算。
 */
public class SmGavelWeaponItem extends Item {
    public SmGavelWeaponItem(Properties properties) {
        super(properties);
    }
}
