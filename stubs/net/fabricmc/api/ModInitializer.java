package net.fabricmc.api;

/** Stand-in for Fabric Loader's main entrypoint: called once the game starts. */
public interface ModInitializer {
    void onInitialize();
}
