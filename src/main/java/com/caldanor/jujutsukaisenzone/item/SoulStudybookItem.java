/*
 * Hands SeanceTechniqueLearnLogic::tryUseStudybook to StudybookItem as the check that decides
 * whether a use consumes the book.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.technique.SeanceTechniqueLearnLogic;

/**
 * 降灵术（仅地狱）天赋学习书。
 */
public class SoulStudybookItem extends StudybookItem {

    public SoulStudybookItem(Properties properties) {
        super(properties, SeanceTechniqueLearnLogic::tryUseStudybook);
    }
}
