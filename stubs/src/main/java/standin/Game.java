// Stand-in of the game for running the mod here.
package standin;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

/**
 * The game around the mod: boots once (loading the mod), and each start makes a fresh world with a server level and a
 * client level over one block store, a server player and a local player. Input, ticks and rendering go through here.
 */
public final class Game {
    private static boolean booted;
    private static Game current;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final ServerLevel serverLevel;
    private final ClientLevel clientLevel;
    private final ServerPlayer serverPlayer;
    private final LocalPlayer localPlayer;
    private final Minecraft minecraft = Minecraft.getInstance();
    private double mouseX;
    private double mouseY;
    private int heldButton = -1;

    private Game(long seed) {
        this.serverLevel = new ServerLevel(this.blocks, RandomSource.create(seed));
        this.clientLevel = new ClientLevel(this.blocks, RandomSource.create(seed + 1));
        this.serverPlayer = new ServerPlayer(this.serverLevel);
        this.localPlayer = new LocalPlayer(this.clientLevel);
        this.serverPlayer.getRandom().setSeed(seed + 2);
        this.serverPlayer.inventoryMenu.setChangeListener(this::sync);
        this.minecraft.player = this.localPlayer;
        this.minecraft.level = this.clientLevel;
        this.minecraft.hitResult = null;
        this.minecraft.screen = null;
        for (int key : new int[] {GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_ALT}) {
            Screen.setKeyDown(key, false);
        }
    }

    /** Boots the game and loads the mods the first time; gives a fresh world each time. */
    public static synchronized Game start(long seed) {
        if (!booted) {
            try {
                ModLoader.loadMods();
            } catch (Exception e) {
                throw new IllegalStateException("Loading the mods failed", e);
            }
            booted = true;
        }
        current = new Game(seed);
        return current;
    }

    public static Game start() {
        return start(42L);
    }

    public static Game current() {
        return current;
    }

    public ServerLevel serverLevel() {
        return this.serverLevel;
    }

    public ClientLevel clientLevel() {
        return this.clientLevel;
    }

    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }

    public LocalPlayer localPlayer() {
        return this.localPlayer;
    }

    public Minecraft minecraft() {
        return this.minecraft;
    }

    /** Puts both players at a position looking along yaw and pitch (degrees). */
    public void placePlayer(double x, double y, double z, float yaw, float pitch) {
        for (Player player : List.of(this.serverPlayer, this.localPlayer)) {
            player.setPos(x, y, z);
            player.setRot(yaw, pitch);
        }
    }

    /** Where the player aims: a face of a block. */
    public void aim(BlockPos pos, Direction face) {
        Vec3 centre = Vec3.atCenterOf(pos);
        Vec3 onFace = centre.add(new Vec3(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D));
        this.minecraft.hitResult = new BlockHitResult(onFace, face, pos, false);
    }

    /** One game tick: the client tick, each level's tick, the server player's tick, then the server-to-client sync. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this.serverLevel));
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this.clientLevel));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this.serverPlayer));
        this.sync();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.tick();
        }
    }

    /** Copies the server player's inventory and carried stack to the local player. */
    public void sync() {
        this.localPlayer.getInventory().replaceWith(this.serverPlayer.getInventory());
        this.localPlayer.containerMenu.setCarried(this.serverPlayer.containerMenu.getCarried().copy());
    }

    private int modifiers() {
        int modifiers = 0;
        if (Screen.hasShiftDown()) {
            modifiers |= GLFW.GLFW_MOD_SHIFT;
        }
        if (Screen.hasControlDown()) {
            modifiers |= GLFW.GLFW_MOD_CONTROL;
        }
        if (Screen.isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || Screen.isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) {
            modifiers |= GLFW.GLFW_MOD_ALT;
        }
        return modifiers;
    }

    /** A mouse button pressed or released, with the held modifier keys. */
    public void mouseButton(int button, int action) {
        int modifiers = this.modifiers();
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled()) {
            return;
        }
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            this.heldButton = action == InputConstants.PRESS ? button : -1;
            if (action == InputConstants.PRESS) {
                screen.mouseClicked(this.mouseX, this.mouseY, button);
            } else {
                screen.mouseReleased(this.mouseX, this.mouseY, button);
            }
        } else if (button == InputConstants.MOUSE_BUTTON_RIGHT && action == InputConstants.PRESS
                && this.minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == BlockHitResult.Type.BLOCK) {
            for (InteractionHand hand : InteractionHand.values()) {
                if (this.useOn(this.clientLevel, this.localPlayer, hand, hit).consumesAction()
                        | this.useOn(this.serverLevel, this.serverPlayer, hand, hit).consumesAction()) {
                    break;
                }
            }
        }
    }

    private InteractionResult useOn(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = hand == InteractionHand.MAIN_HAND ? player.getMainHandItem() : player.getOffhandItem();
        return stack.useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    public void rightClick() {
        this.mouseButton(InputConstants.MOUSE_BUTTON_RIGHT, InputConstants.PRESS);
        this.mouseButton(InputConstants.MOUSE_BUTTON_RIGHT, InputConstants.RELEASE);
    }

    /** The mouse moves over the screen; with a button held, the screen gets a drag. */
    public void moveMouse(double x, double y) {
        double dragX = x - this.mouseX;
        double dragY = y - this.mouseY;
        this.mouseX = x;
        this.mouseY = y;
        if (this.minecraft.screen != null && this.heldButton >= 0) {
            this.minecraft.screen.mouseDragged(x, y, this.heldButton, dragX, dragY);
        }
    }

    /** The wheel: an open screen gets it, else the event is posted and, if not cancelled, the hotbar selection moves. */
    public void scroll(double delta) {
        if (this.minecraft.screen != null) {
            this.minecraft.screen.mouseScrolled(this.mouseX, this.mouseY, 0.0D, delta);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) {
            return;
        }
        int selected = Math.floorMod(this.localPlayer.getInventory().selected - (int) Math.signum(delta), 9);
        this.localPlayer.getInventory().selected = selected;
        this.serverPlayer.getInventory().selected = selected;
    }

    /** A key pressed or released: the held-key state, the open screen, then the key event. */
    public void key(int key, int action) {
        Screen.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        if (key == GLFW.GLFW_KEY_LEFT_SHIFT || key == GLFW.GLFW_KEY_RIGHT_SHIFT) {
            this.serverPlayer.setShiftKeyDown(action != GLFW.GLFW_RELEASE);
            this.localPlayer.setShiftKeyDown(action != GLFW.GLFW_RELEASE);
        }
        if (this.minecraft.screen != null && action == GLFW.GLFW_PRESS) {
            this.minecraft.screen.keyPressed(key, 0, this.modifiers());
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, action, this.modifiers()));
    }

    public void pressKey(int key) {
        this.key(key, GLFW.GLFW_PRESS);
    }

    public void releaseKey(int key) {
        this.key(key, GLFW.GLFW_RELEASE);
    }

    /** A key pressed and released. */
    public void tapKey(int key) {
        this.pressKey(key);
        this.releaseKey(key);
    }

    public void typeChar(char character) {
        if (this.minecraft.screen != null) {
            this.minecraft.screen.charTyped(character, this.modifiers());
        }
    }

    /** A click on a slot of the player's menu: on the client's menu, then on the server's. */
    public void clickSlot(int slotIndex, ClickAction action) {
        this.localPlayer.containerMenu.clicked(slotIndex, action, this.localPlayer);
        this.serverPlayer.containerMenu.clicked(slotIndex, action, this.serverPlayer);
    }

    /** Throws the selected stack out of the hotbar, if its item lets it go. */
    public void dropSelected() {
        ItemStack stack = this.serverPlayer.getMainHandItem();
        if (stack.isEmpty() || !stack.getItem().onDroppedByPlayer(stack, this.serverPlayer)) {
            return;
        }
        this.serverPlayer.getInventory().items.set(this.serverPlayer.getInventory().selected, ItemStack.EMPTY);
        Vec3 eyes = this.serverPlayer.getEyePosition();
        this.serverLevel.addFreshEntity(new ItemEntity(this.serverLevel, eyes.x, eyes.y, eyes.z, stack));
        this.sync();
    }

    /** Posts the world rendering stage and renders the open screen into a picture. */
    public BufferedImage render() {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                new Camera(this.localPlayer.getEyePosition()), new PoseStack()));
        return this.renderScreen().getImage();
    }

    public List<ItemEntity> itemEntities() {
        List<ItemEntity> items = new ArrayList<>();
        this.serverLevel.getEntities().forEach(entity -> {
            if (entity instanceof ItemEntity item) {
                items.add(item);
            }
        });
        return items;
    }

    /** The player attacks an entity: the game posts the event; true when the attack goes through. */
    public boolean attack(Entity target) {
        return !NeoForge.EVENT_BUS.post(new AttackEntityEvent(this.serverPlayer, target)).isCanceled();
    }

    /**
     * The player left-clicks a block: the game posts the event; if not cancelled, a creative player whose held item
     * may attack the block breaks it at once (survival mining just starts). True when the click goes through.
     */
    public boolean leftClickBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this.serverPlayer, pos, face)).isCanceled()) {
            return false;
        }
        if (this.serverPlayer.getAbilities().instabuild && this.serverPlayer.getMainHandItem().getItem()
                .canAttackBlock(this.serverLevel.getBlockState(pos), this.serverLevel, pos, this.serverPlayer)) {
            this.serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /** Renders the open screen alone and gives what it drew: the picture and the strings. */
    public GuiGraphics renderScreen() {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        if (this.minecraft.screen != null) {
            this.minecraft.screen.render(graphics, (int) this.mouseX, (int) this.mouseY, 0.0F);
        }
        return graphics;
    }

    /** The player breaks the aimed block with the held tool: the drops go through the drops event, then into the level. */
    public void breakBlock() {
        if (!(this.minecraft.hitResult instanceof BlockHitResult hit)) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = this.serverLevel.getBlockState(pos);
        ItemStack tool = this.serverPlayer.getMainHandItem();
        List<ItemEntity> drops = new ArrayList<>();
        BlockEntity blockEntity = this.serverLevel.getBlockEntity(pos);
        for (ItemStack drop : Block.getDrops(state, this.serverLevel, pos, blockEntity, this.serverPlayer, tool)) {
            drops.add(new ItemEntity(this.serverLevel, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
        }
        this.serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        BlockDropsEvent event = new BlockDropsEvent(this.serverLevel, pos, state, drops, this.serverPlayer, tool);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            drops.forEach(this.serverLevel::addFreshEntity);
        }
        this.sync();
    }

    /** The mob dies from the damage: its loot goes through the drops event, then into the level. */
    public void kill(Mob mob, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        Vec3 at = mob.position();
        for (ItemStack stack : mob.getLoot()) {
            drops.add(new ItemEntity(this.serverLevel, at.x, at.y, at.z, stack.copy()));
        }
        mob.discard();
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(mob, source, drops)).isCanceled()) {
            drops.forEach(this.serverLevel::addFreshEntity);
        }
        this.sync();
    }

    /** A villager's trades by level (1 to 5), as the game builds them for the profession with the mods' additions. */
    public Map<Integer, List<VillagerTrades.ItemListing>> villagerTrades(VillagerProfession profession) {
        Map<Integer, List<VillagerTrades.ItemListing>> trades = new HashMap<>();
        for (int level = 1; level <= 5; level++) {
            trades.put(level, new ArrayList<>());
        }
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession, this.serverLevel.registryAccess()));
        return trades;
    }

    /** The wandering trader's generic and rare trades, as the game builds them with the mods' additions. */
    public WandererTradesEvent wandererTrades() {
        RegistryAccess registryAccess = this.serverLevel.registryAccess();
        return NeoForge.EVENT_BUS.post(new WandererTradesEvent(new ArrayList<>(), new ArrayList<>(), registryAccess));
    }
}
