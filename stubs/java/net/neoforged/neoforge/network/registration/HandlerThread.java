// Stand-in for the loader's HandlerThread: payload handlers here always run on the caller's thread.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN
}
