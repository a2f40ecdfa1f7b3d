/*
 * Mod entry point: the loader builds this class with the mod event bus and container, and the
 * constructor hooks the common config, item registration, creative tab filling and network payload
 * registration onto that bus before those events fire. Item badge decorators are added on the
 * physical client only.
 */
package com.dalladex.buildingstuff;

import com.dalladex.buildingstuff.client.ModTrowelClientEvents;
import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.network.ModNetworking;
import com.dalladex.buildingstuff.registry.ModCreativeTabs;
import com.dalladex.buildingstuff.registry.ModItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(DonsBuildingStuff.MOD_ID)
public class DonsBuildingStuff {
    public static final String MOD_ID = "donsbuildingstuff";

    public DonsBuildingStuff(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, ModFeatureConfig.SPEC);
        ModItems.ITEMS.register(modEventBus);
        modEventBus.addListener(ModCreativeTabs::buildContents);
        modEventBus.addListener(ModNetworking::register);
        // This check means ModTrowelClientEvents.register is only reached on the client, where the
        // rendering classes it uses exist.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ModTrowelClientEvents.register(modEventBus);
        }
    }
}
