// Stand-in for the game's Frustum: only named as a parameter type.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
