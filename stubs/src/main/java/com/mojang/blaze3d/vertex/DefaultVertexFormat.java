// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR, POSITION_TEX, POSITION_TEX_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_TEX = f_85817_;
}
