/*
 * Hands BarrierTechniqueLearnLogic::tryUseStudybook to StudybookItem as the check that decides
 * whether a use consumes the book.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueLearnLogic;

/**
 * 结界术天赋学习书。
 */
public class BarrierStudybookItem extends StudybookItem {

    public BarrierStudybookItem(Properties properties) {
        super(properties, BarrierTechniqueLearnLogic::tryUseStudybook);
    }
}
