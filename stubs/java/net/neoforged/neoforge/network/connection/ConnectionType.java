// Stand-in for the loader's ConnectionType: the kind of connection a buffer is for.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    NEOFORGE
}
