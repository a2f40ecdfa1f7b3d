// Stand-in of the game for running the mod here.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    public static final Block AIR = register("air", new Block(SoundType.STONE, true) {
        @Override
        public boolean isAir() {
            return true;
        }
    });
    public static final Block STONE = stone("stone");
    public static final Block NETHERRACK = stone("netherrack");
    /**
     * Dirt, grass, sand, gravel and the like all get the stone sound here; the game gives them
     * their own sound types.
     */
    public static final Block DIRT = stone("dirt");
    public static final Block GRASS_BLOCK = stone("grass_block");
    public static final Block PODZOL = stone("podzol");
    public static final Block MYCELIUM = stone("mycelium");
    public static final Block DIRT_PATH = stone("dirt_path");
    public static final Block CLAY = stone("clay");
    public static final Block GRAVEL = stone("gravel");
    public static final Block SAND = stone("sand");
    public static final Block RED_SAND = stone("red_sand");
    public static final Block SANDSTONE = stone("sandstone");
    public static final Block RED_SANDSTONE = stone("red_sandstone");
    public static final Block END_STONE = stone("end_stone");
    public static final Block COBBLESTONE = stone("cobblestone");
    public static final Block MOSSY_COBBLESTONE = stone("mossy_cobblestone");
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate");
    public static final Block SOUL_SAND = stone("soul_sand");
    public static final Block SOUL_SOIL = stone("soul_soil");
    public static final Block CRIMSON_NYLIUM = stone("crimson_nylium");
    public static final Block WARPED_NYLIUM = stone("warped_nylium");
    public static final Block STONE_BRICKS = stone("stone_bricks");
    /**
     * Glass has the stone sound in this stub; the game gives it the glass sound.
     */
    public static final Block GLASS = stone("glass");
    public static final Block SHORT_GRASS = register("short_grass", new Block(SoundType.WOOL, true));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(SoundType.WOOD));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(SoundType.WOOD, BlockStateProperties.AXIS));
    /**
     * Slabs carry only the slab type here; the game's slabs are also waterloggable.
     */
    public static final Block OAK_SLAB = register("oak_slab", new Block(SoundType.WOOD, BlockStateProperties.SLAB_TYPE));
    public static final Block STONE_SLAB = register("stone_slab", new Block(SoundType.STONE, BlockStateProperties.SLAB_TYPE));
    /**
     * Stairs have only facing and shape here; the game's stairs also have half and waterlogged.
     */
    public static final Block OAK_STAIRS = register("oak_stairs",
            new Block(SoundType.WOOD, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.STAIRS_SHAPE));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(SoundType.STONE));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(SoundType.WOOD));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(SoundType.WOOD, BlockStateProperties.HORIZONTAL_FACING));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(SoundType.WOOD, BlockStateProperties.HORIZONTAL_FACING));
    public static final Block FURNACE = register("furnace", new Block(SoundType.STONE, BlockStateProperties.HORIZONTAL_FACING));
    public static final Block OBSERVER = register("observer", new Block(SoundType.STONE, BlockStateProperties.FACING));
    public static final Block TERRACOTTA = stone("terracotta");
    public static final Block WHITE_WOOL = colours("wool", SoundType.WOOL);
    public static final Block WHITE_CONCRETE = colours("concrete", SoundType.STONE);
    public static final Block WHITE_TERRACOTTA = colours("terracotta", SoundType.STONE);
    public static final Block SHULKER_BOX = register("shulker_box", new Block(SoundType.STONE, BlockStateProperties.FACING));
    public static final Block WHITE_SHULKER_BOX = colours("shulker_box", SoundType.STONE, BlockStateProperties.FACING);

    private Blocks() {
    }

    private static Block stone(String name) {
        return register(name, new Block(SoundType.STONE));
    }

    /** Registers the 16 colours of a family; gives back the white one. */
    private static Block colours(String family, SoundType soundType, Property<?>... properties) {
        Block white = null;
        for (DyeColor colour : DyeColor.values()) {
            Block block = register(colour.getSerializedName() + "_" + family, new Block(soundType, properties));
            white = white == null ? block : white;
        }
        return white;
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    public static BlockState state(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(name)).defaultBlockState();
    }
}
