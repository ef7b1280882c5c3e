// Stand-in for the game's Tag: any NBT value.
package net.minecraft.nbt;

public interface Tag {
}
