// Stand-in of the game for running the mod here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new HashMap<>();
        private final Map<RenderType, Integer> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Returns a fresh consumer that only counts vertices and keeps their transformed
            // positions; colour, UV, light and normal are dropped and nothing is drawn.
            return new CountingConsumer(type);
        }

        public void endBatch(RenderType type) {
            // Ending a batch moves that type's pending count into the drawn totals instead of
            // rendering it.
            Integer count = pending.remove(type);
            if (count != null) {
                drawn.merge(type, count, Integer::sum);
            }
        }

        public int drawnVertices(RenderType type) {
            return drawn.getOrDefault(type, 0);
        }

        public int totalDrawnVertices() {
            int total = 0;
            for (int count : drawn.values()) {
                total += count;
            }
            return total;
        }

        public void clear() {
            pending.clear();
            drawn.clear();
            positions.clear();
        }

        private final class CountingConsumer implements VertexConsumer {
            private final RenderType type;

            CountingConsumer(RenderType type) {
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                pending.merge(type, 1, Integer::sum);
                positions.add(pose.transformPosition(x, y, z, new Vector3f()));
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        }

        private final List<Vector3f> positions = new ArrayList<>();

        /** Where the vertices went, through their pose (relative to the camera for the world's stages). */
        public List<Vector3f> drawnPositions() {
            return positions;
        }
    }
}
