// Stand-in for FML's FMLPaths: folders under the game directory, which is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    public Path get() {
        return Path.of("").toAbsolutePath().resolve(folder);
    }
}
