/*
 * Registers ten payload types that the client sends to the server, using the registrar NeoForge
 * hands out during its payload registration event. Each call ties a payload's type id to the
 * stream codec that writes and reads it over the connection, and to the handle method that runs
 * when it arrives on the server. No payload is registered for the server-to-client direction.
 */
package com.dalladex.buildingstuff.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string with the other side's when they connect, so a
        // change to any of these codecs needs a new value here for mismatched copies to be
        // refused.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(DiamondTrowelOrderPayload.TYPE, DiamondTrowelOrderPayload.STREAM_CODEC, DiamondTrowelOrderPayload::handle);
        registrar.playToServer(GradientRollerPacket.TYPE, GradientRollerPacket.STREAM_CODEC, GradientRollerPacket::handle);
        registrar.playToServer(PaletteEditorPayload.TYPE, PaletteEditorPayload.STREAM_CODEC, PaletteEditorPayload::handle);
        registrar.playToServer(RollerPaletteOrderPayload.TYPE, RollerPaletteOrderPayload.STREAM_CODEC, RollerPaletteOrderPayload::handle);
        registrar.playToServer(RollerSettingsPayload.TYPE, RollerSettingsPayload.STREAM_CODEC, RollerSettingsPayload::handle);
        registrar.playToServer(TrowelOrderNamePayload.TYPE, TrowelOrderNamePayload.STREAM_CODEC, TrowelOrderNamePayload::handle);
        registrar.playToServer(TrowelQuickPlacePacket.TYPE, TrowelQuickPlacePacket.STREAM_CODEC, TrowelQuickPlacePacket::handle);
        registrar.playToServer(TrowelReplacementModePayload.TYPE, TrowelReplacementModePayload.STREAM_CODEC, TrowelReplacementModePayload::handle);
        registrar.playToServer(TrowelRotationPayload.TYPE, TrowelRotationPayload.STREAM_CODEC, TrowelRotationPayload::handle);
        registrar.playToServer(TrowelUndoPayload.TYPE, TrowelUndoPayload.STREAM_CODEC, TrowelUndoPayload::handle);
    }
}
