package com.caldanor.jujutsukaisenzone.entity.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 도형 안의 블록 좌표를 하나씩 방문한다. 방문자가 {@code true}를 돌려주면 순회를 멈춘다.
 */
public final class BlockErase {

    @FunctionalInterface
    public interface Visitor {
        /**
         * @return 순회를 멈추려면 {@code true}
         */
        boolean visit(Level level, BlockPos pos);
    }

    private BlockErase() {
    }

    /**
     * Walks the block cubes of the shape's bounds in x, y, z order and visits those the shape
     * intersects.
     */
    public static void forEach(Level level, AreaShape shape, Visitor visitor) {
        AABB box = shape.bounds();
        int minX = Mth.m_14107_(box.f_82288_);
        int minY = Mth.m_14107_(box.f_82289_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxX = Mth.m_14107_(box.f_82291_);
        int maxY = Mth.m_14107_(box.f_82292_);
        int maxZ = Mth.m_14107_(box.f_82293_);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (shape.intersectsBlock(x, y, z) && visitor.visit(level, new BlockPos(x, y, z))) {
                        return;
                    }
                }
            }
        }
    }
}
