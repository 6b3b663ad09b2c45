package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unit icosphere for the black hole's event horizon: an icosahedron whose triangles are split in
 * four per subdivision, every vertex pushed out to radius 1. Vertices are flat xyz triples, indices
 * come in threes, one triangle each. Meshes are built once per subdivision count and shared, so
 * callers must not modify the arrays.
 */
public final class BlackHoleSphereBuilder {

    private static final Map<Integer, Mesh> CACHE = new ConcurrentHashMap<>();

    private BlackHoleSphereBuilder() {
    }

    public static float[] getVertices(int subdivisions) {
        return mesh(subdivisions).vertices;
    }

    public static int[] getIndices(int subdivisions) {
        return mesh(subdivisions).indices;
    }

    private static Mesh mesh(int subdivisions) {
        // Negative counts draw the plain icosahedron.
        return CACHE.computeIfAbsent(Math.max(subdivisions, 0), BlackHoleSphereBuilder::build);
    }

    /**
     * Each subdivision multiplies the triangle count by 4: 20, 80, 320, 1280, then 5120 at 4.
     */
    private static Mesh build(int subdivisions) {
        List<float[]> vertices = new ArrayList<>();
        float t = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        float[][] corners = {
                {-1, t, 0}, {1, t, 0}, {-1, -t, 0}, {1, -t, 0},
                {0, -1, t}, {0, 1, t}, {0, -1, -t}, {0, 1, -t},
                {t, 0, -1}, {t, 0, 1}, {-t, 0, -1}, {-t, 0, 1}
        };
        for (float[] corner : corners) {
            vertices.add(normalize(corner[0], corner[1], corner[2]));
        }
        int[] faces = {
                0, 11, 5, 0, 5, 1, 0, 1, 7, 0, 7, 10, 0, 10, 11,
                1, 5, 9, 5, 11, 4, 11, 10, 2, 10, 7, 6, 7, 1, 8,
                3, 9, 4, 3, 4, 2, 3, 2, 6, 3, 6, 8, 3, 8, 9,
                4, 9, 5, 2, 4, 11, 6, 2, 10, 8, 6, 7, 9, 8, 1
        };
        for (int level = 0; level < subdivisions; level++) {
            // Keyed by the edge's two vertex indices, so neighbouring triangles share midpoints.
            Map<Long, Integer> midpoints = new HashMap<>();
            int[] split = new int[faces.length * 4];
            int out = 0;
            for (int i = 0; i < faces.length; i += 3) {
                int a = faces[i], b = faces[i + 1], c = faces[i + 2];
                int ab = midpoint(vertices, midpoints, a, b);
                int bc = midpoint(vertices, midpoints, b, c);
                int ca = midpoint(vertices, midpoints, c, a);
                int[] four = {a, ab, ca, b, bc, ab, c, ca, bc, ab, bc, ca};
                System.arraycopy(four, 0, split, out, four.length);
                out += four.length;
            }
            faces = split;
        }
        float[] flat = new float[vertices.size() * 3];
        for (int i = 0; i < vertices.size(); i++) {
            System.arraycopy(vertices.get(i), 0, flat, i * 3, 3);
        }
        return new Mesh(flat, faces);
    }

    private static int midpoint(List<float[]> vertices, Map<Long, Integer> midpoints, int a, int b) {
        long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
        return midpoints.computeIfAbsent(key, k -> {
            float[] va = vertices.get(a);
            float[] vb = vertices.get(b);
            vertices.add(normalize(va[0] + vb[0], va[1] + vb[1], va[2] + vb[2]));
            return vertices.size() - 1;
        });
    }

    private static float[] normalize(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[]{x / length, y / length, z / length};
    }

    private record Mesh(float[] vertices, int[] indices) {
    }
}
