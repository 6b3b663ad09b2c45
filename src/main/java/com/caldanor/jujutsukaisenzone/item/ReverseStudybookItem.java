/*
 * Hands ReverseTechniqueLearnLogic::tryUseStudybook to StudybookItem as the check that decides
 * whether a use consumes the book.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.technique.ReverseTechniqueLearnLogic;

/**
 * 反转术式天赋学习书。
 */
public class ReverseStudybookItem extends StudybookItem {

    public ReverseStudybookItem(Properties properties) {
        super(properties, ReverseTechniqueLearnLogic::tryUseStudybook);
    }
}
