// Stand-in for Minecraft's EntitySelector: only the members this mod calls.
// @s, @p, @a, @r, @e (of the options, only type=), a player's name or an entity's UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
    private final char kind;
    private final String name;
    /** What the type= options let through. */
    private Predicate<Entity> typeTest = entity -> true;

    private EntitySelector(char kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.peek() : ' ';
            if ("spare".indexOf(kind) < 0) {
                throw reader.error("Unknown selector type '@" + kind + "'");
            }
            reader.skip();
            EntitySelector selector = new EntitySelector(kind, null);
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                selector.readOptions(reader);
            }
            return selector;
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw reader.error("Invalid name or UUID");
        }
        return new EntitySelector('n', name);
    }

    /**
     * [type=id,type=!id,...]: one type to be, any number not to be. A type to be is refused after
     * another type option and on @p, @a and @r, which are players already.
     */
    private void readOptions(StringReader reader) throws CommandSyntaxException {
        boolean typed = false;
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            String option = reader.readUnquotedString();
            if (!option.equals("type")) {
                reader.setCursor(start);
                throw reader.error("Unknown option '" + option + "'");
            }
            if (!reader.canRead() || reader.peek() != '=') {
                throw reader.error("Expected value for option 'type'");
            }
            reader.skip();
            boolean not = reader.canRead() && reader.peek() == '!';
            if (not) {
                reader.skip();
            } else if (typed || "par".indexOf(kind) >= 0) {
                reader.setCursor(start);
                throw reader.error("Option 'type' isn't applicable here");
            }
            typed = true;
            int at = reader.getCursor();
            // An entity type tag written as #id, which Minecraft's parser reads, is not read as a
            // tag here.
            while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-./:".indexOf(reader.peek()) >= 0) {
                reader.skip();
            }
            String id = reader.getString().substring(at, reader.getCursor());
            ResourceLocation key = ResourceLocation.m_135820_(id);
            EntityType<?> type = key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key);
            if (type == null) {
                reader.setCursor(at);
                throw reader.error("Invalid or unknown entity type '" + id + "'");
            }
            typeTest = typeTest.and(entity -> (entity.m_6095_() == type) != not);
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw reader.error("Expected end of options");
            }
        }
        if (!reader.canRead()) {
            throw reader.error("Expected end of options");
        }
        reader.skip();
    }

    /** findEntities */
    public List<? extends Entity> m_121160_(CommandSourceStack source) {
        // No check is made that the source may use selectors; in Minecraft a source without enough
        // permission gets a failure for them.
        return candidates(source).stream().filter(typeTest).toList();
    }

    /** Who the selector names, before its options. */
    private List<? extends Entity> candidates(CommandSourceStack source) {
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        Vec3 at = source.m_81371_();
        switch (kind) {
            case 's':
                return source.m_81373_() == null ? List.of() : List.of(source.m_81373_());
            case 'a':
                return new ArrayList<>(players);
            case 'p':
                return players.stream().min(Comparator.comparingDouble(p -> distanceSqr(p, at))).map(List::of).orElse(List.of());
            case 'r':
                return players.isEmpty() ? List.of() : List.of(players.get((int) (Math.random() * players.size())));
            case 'e':
                // @e here looks only in the source's level, inside these bounds, nearest first;
                // Minecraft's @e, with no position options, searches every level in arbitrary
                // order.
                List<Entity> all = new ArrayList<>(source.m_81372_().m_45976_(Entity.class,
                        new AABB(-3.0E7, -2.0E4, -3.0E7, 3.0E7, 2.0E4, 3.0E7)));
                all.sort(Comparator.comparingDouble(e -> distanceSqr(e, at)));
                return all;
            default:
                List<Entity> named = new ArrayList<>();
                for (ServerPlayer player : players) {
                    // Names match exactly here; Minecraft's player lookup ignores case.
                    if (player.m_7755_().getString().equals(name)) {
                        named.add(player);
                    }
                }
                if (named.isEmpty()) {
                    try {
                        UUID uuid = UUID.fromString(name);
                        // Only the source's level is searched for the UUID; Minecraft tries each
                        // of the server's levels.
                        Entity entity = source.m_81372_().m_8791_(uuid);
                        if (entity != null) {
                            named.add(entity);
                        }
                    } catch (IllegalArgumentException notUuid) {
                        // neither a player's name nor a UUID: nothing matches
                    }
                }
                return named;
        }
    }

    private static double distanceSqr(Entity entity, Vec3 at) {
        double dx = entity.m_20185_() - at.f_82479_;
        double dy = entity.m_20186_() - at.f_82480_;
        double dz = entity.m_20189_() - at.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
