// Stand-in for the game's Resource: something that opens a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface Resource {
    InputStream open() throws IOException;
}
