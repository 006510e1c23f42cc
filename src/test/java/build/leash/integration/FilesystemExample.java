package build.leash.integration;

import build.leash.sdk.LeashIntegrations;

import java.nio.file.Path;

/** Writes a file in the directory named by its argument, reads it back and lists the directory. */
public class FilesystemExample {
    public static void main(String[] args) throws Exception {
        // Made absolute because the server is given this directory as its allowed one and every
        // file path is built from it.
        String dir = Path.of(args[0]).toAbsolutePath().toString();
        // Closing the client at the end of the block.
        try (LeashIntegrations leash = new LeashIntegrations(dir)) {
            FilesystemClient fs = new FilesystemClient(leash);
            String file = Path.of(dir, "hello.txt").toString();
            System.out.println(fs.writeFile(new FilesystemClient.WriteFileParams().path(file).content("Hello, Leash!\n")));
            System.out.println(fs.readTextFile(new FilesystemClient.ReadTextFileParams().path(file)));
            System.out.println(fs.listDirectory(new FilesystemClient.ListDirectoryParams().path(dir)));
        }
    }
}
