package com.caldanor.jujutsukaisenzone.technique.se;

/**
 * SE 的代价：削弱哪条面板属性、削弱多少。
 *
 * @param stat   被削弱的面板属性，不可为空。
 * @param amount 代价量，小于 0 时按 0 计。
 */
public record SePenalty(PanelStat stat, double amount) {

    public SePenalty {
        if (stat == null) {
            throw new IllegalArgumentException("stat（SE 的代价必须写明削弱哪条属性）");
        }
        // Negative amounts become 0, so every derived value below is non-negative.
        amount = Math.max(0, amount);
    }

    /** 代价量向上取整后的面板行扣减。 */
    public int powerRowPenalty() {
        // Rounds fractions up, for example 2.1 gives 3 and 3.0 gives 3.
        return (int) Math.ceil(amount);
    }

    /** 代价量的负值，作为属性增量。 */
    public double attributeDelta() {
        // For example, amount 4 yields -4.0, to be added to the attribute.
        return -amount;
    }

    /** 代价量向上取整后的资源点数。 */
    public int resourcePoints() {
        return (int) Math.ceil(amount);
    }

    /** 与 {@link #resourcePoints()} 相同。 */
    public int domainGaugeMaxBonus() {
        return resourcePoints();
    }

    /** 与 {@link #resourcePoints()} 相同。 */
    public int brainDamageMaxPenalty() {
        return resourcePoints();
    }
}
