/*
 * Hands DomainExpansionLearnLogic::tryUseStudybook to StudybookItem as the check that decides
 * whether a use consumes the book.
 */
package com.caldanor.jujutsukaisenzone.item;

import com.caldanor.jujutsukaisenzone.technique.DomainExpansionLearnLogic;

/**
 * 领域展开天赋学习书。
 */
public class DomainStudybookItem extends StudybookItem {

    public DomainStudybookItem(Properties properties) {
        super(properties, DomainExpansionLearnLogic::tryUseStudybook);
    }
}
