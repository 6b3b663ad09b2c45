// Stand-in for com.mojang.blaze3d.vertex.VertexSorting: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** ORTHOGRAPHIC_Z */
    VertexSorting f_276633_ = new VertexSorting() {
    };
    VertexSorting ORTHOGRAPHIC_Z = f_276633_;
}
