// Stand-in for yesman.epicfight.api.animation.AnimationManager: only the members this mod calls.
package yesman.epicfight.api.animation;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationManager {
    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
    }

    /** Makes the animation the first time it is asked for. */
    private static final class Accessor<A extends DynamicAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation registryName;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;

        private Accessor(ResourceLocation registryName, Function<AnimationAccessor<A>, A> factory) {
            this.registryName = registryName;
            this.factory = factory;
        }

        @Override
        public synchronized A get() {
            if (animation == null) {
                animation = factory.apply(this);
            }
            return animation;
        }

        @Override
        public String toString() {
            return registryName.toString();
        }
    }

    /** Hands out accessors for the animations of one namespace. */
    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        public <T extends StaticAnimation> AnimationAccessor<T> nextAccessor(String id, Function<AnimationAccessor<T>, T> factory) {
            return new Accessor<>(new ResourceLocation(namespace, id), factory);
        }
    }

    /** Fired on the mod bus for mods to add their animations; each builder task runs when added. */
    public static class AnimationRegistryEvent extends Event {
        public void newBuilder(String namespace, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(namespace));
        }
    }
}
