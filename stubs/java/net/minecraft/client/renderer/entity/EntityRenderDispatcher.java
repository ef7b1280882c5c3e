// Stand-in for the game's EntityRenderDispatcher: only named as a parameter type.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
