// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack) {
        this.stage = stage;
        this.camera = camera;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /**
     * Only AFTER_PARTICLES is defined here, while NeoForge defines a stage for each point of the
     * world render.
     */
    public static final class Stage {
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
