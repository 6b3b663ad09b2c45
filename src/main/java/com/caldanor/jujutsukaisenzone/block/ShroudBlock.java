package com.caldanor.jujutsukaisenzone.block;

/**
 * The shell of the Tengen Wedge barrier (the shroud). It behaves as BarrierBlock does: it cannot be
 * broken, pushed or spawned on; only its registry name differs.
 */
public class ShroudBlock extends BarrierBlock {
}
