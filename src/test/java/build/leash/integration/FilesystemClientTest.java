/*
 * Exercises FilesystemClient end to end through one LeashIntegrations instance whose only allowed
 * directory is a JUnit temporary directory shared by the whole class. Each test makes its own
 * subdirectory under that root, builds a params object with fluent setters, calls one client
 * method, then checks either the "content" entry of the result or the files left on disk. The
 * client is opened once before all tests and closed after them, so tests share its state and rely
 * on distinct subdirectory names rather than on run order.
 */
package build.leash.integration;

import build.leash.integration.FilesystemClient.*;
import build.leash.sdk.LeashError;
import build.leash.sdk.LeashIntegrations;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FilesystemClientTest {

    /**
     * Static, so JUnit creates one directory for the class and injects it before the BeforeAll
     * method runs.
     */
    @TempDir
    static Path root;
    static LeashIntegrations leash;
    static FilesystemClient fs;

    @BeforeAll
    static void start() throws Exception {
        // Resolving symlinks here keeps the allowed directory handed to LeashIntegrations and
        // every path built from root in the same form; listsAllowedDirectories compares against
        // exactly this value.
        root = root.toRealPath();
        leash = new LeashIntegrations(root.toString());
        fs = new FilesystemClient(leash);
    }

    @AfterAll
    static void stop() { leash.close(); }

    /**
     * createDirectories creates missing parents, does not fail if the directory exists, and
     * returns its path, so names like "list/sub" work.
     */
    static Path dir(String name) throws Exception { return Files.createDirectories(root.resolve(name)); }

    /**
     * Unchecked cast: the caller's target type decides T, so a result of a different shape fails
     * with ClassCastException where the value is assigned.
     */
    @SuppressWarnings("unchecked")
    static <T> T content(Object result) { return (T) ((Map<?, ?>) result).get("content"); }

    static Path file(Path dir, String name, String text) throws Exception { return Files.writeString(dir.resolve(name), text); }

    @Test
    void readsTextFileWholeAndFirstOrLastLines() throws Exception {
        // The three-line text lets head and tail be told apart: head 2.0 keeps "one\ntwo", tail
        // 1.0 keeps "three".
        String f = file(dir("read"), "a.txt", "one\ntwo\nthree").toString();
        assertEquals("one\ntwo\nthree", content(fs.readTextFile(new ReadTextFileParams().path(f))));
        assertEquals("one\ntwo", content(fs.readTextFile(new ReadTextFileParams().path(f).head(2.0))));
        assertEquals("three", content(fs.readTextFile(new ReadTextFileParams().path(f).tail(1.0))));
        // readFile with tail 2.0 must give the same last two lines as readTextFile would.
        assertEquals("two\nthree", content(fs.readFile(new ReadFileParams().path(f).tail(2.0))));
    }

    @Test
    void readsMediaFileAsBase64WithMimeType() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // The bytes are written unchanged, and the returned data must decode back to exactly them.
        Path f = Files.write(dir("media").resolve("dot.png"), png);
        // For media, content is a list of maps, each holding a mimeType and base64 data.
        List<Map<?, ?>> images = content(fs.readMediaFile(new ReadMediaFileParams().path(f.toString())));
        Map<?, ?> image = images.get(0);
        assertEquals("image/png", image.get("mimeType"));
        assertArrayEquals(png, Base64.getDecoder().decode((String) image.get("data")));
    }

    @Test
    void readsMultipleFilesReportingAMissingOneInPlace() throws Exception {
        Path d = dir("multi");
        String a = file(d, "a.txt", "alpha").toString(), b = file(d, "b.txt", "beta").toString();
        // The missing path sits between the two real files; the (?s) flag lets dot cross newlines,
        // so the regex demands alpha, then the gone.txt error, then beta in that order, proving
        // one failure neither stops the read nor moves the other results.
        String text = content(fs.readMultipleFiles(new ReadMultipleFilesParams().paths(List.of(a, d + "/gone.txt", b))));
        assertTrue(text.matches("(?s).*alpha.*gone\\.txt: Error.*beta.*"), text);
    }

    @Test
    void writesFile() throws Exception {
        Path f = dir("write").resolve("new.txt");
        fs.writeFile(new WriteFileParams().path(f.toString()).content("written"));
        assertEquals("written", Files.readString(f));
    }

    @Test
    void editsFileWithDryRunRealEditAndMissingText() throws Exception {
        Path f = file(dir("edit"), "e.txt", "hello world\n");
        List<Object> edit = List.of(Map.of("oldText", "world", "newText", "leash"));
        // A dry run returns a unified-style diff and must leave the file as it was.
        String diff = content(fs.editFile(new EditFileParams().path(f.toString()).edits(edit).dryrun(true)));
        assertTrue(diff.contains("-hello world") && diff.contains("+hello leash"), diff);
        assertEquals("hello world\n", Files.readString(f));
        fs.editFile(new EditFileParams().path(f.toString()).edits(edit));
        assertEquals("hello leash\n", Files.readString(f));
        List<Object> missing = List.of(Map.of("oldText", "absent", "newText", "x"));
        // An oldText not found in the file must raise LeashError and leave the file untouched, as
        // the next line checks.
        assertThrows(LeashError.class, () -> fs.editFile(new EditFileParams().path(f.toString()).edits(missing)));
        assertEquals("hello leash\n", Files.readString(f));
    }

    @Test
    void createsNestedDirectories() throws Exception {
        Path nested = root.resolve("mk/a/b");
        // Neither mk nor mk/a exists beforehand, so this checks that missing parents are created.
        fs.createDirectory(new CreateDirectoryParams().path(nested.toString()));
        assertTrue(Files.isDirectory(nested));
    }

    @Test
    void listsDirectoryWithFileAndDirMarks() throws Exception {
        Path d = dir("list");
        file(d, "f.txt", "x");
        dir("list/sub");
        String text = content(fs.listDirectory(new ListDirectoryParams().path(d.toString())));
        // Sorted because listing order is not asserted; "[DIR]" sorts before "[FILE]".
        assertEquals(List.of("[DIR] sub", "[FILE] f.txt"), text.lines().sorted().toList());
    }

    @Test
    void listsWithSizesLargestFirst() throws Exception {
        Path d = dir("sizes");
        file(d, "a-small.txt", "x");
        file(d, "z-large.txt", "x".repeat(500));
        // With sortby "size", the 500-byte file must come before the 1-byte one despite sorting
        // after it by name.
        String text = content(fs.listDirectoryWithSizes(new ListDirectoryWithSizesParams().path(d.toString()).sortby("size")));
        assertTrue(text.indexOf("z-large.txt") < text.indexOf("a-small.txt"), text);
        assertTrue(text.contains("500 B"), text);
    }

    @Test
    void buildsDirectoryTreeLeavingExcludedOut() throws Exception {
        Path d = dir("tree");
        file(dir("tree/kept"), "k.txt", "k");
        file(dir("tree/skipped"), "s.txt", "s");
        // Excluding "skipped" must drop that directory and its file; the checks match the JSON
        // text with its ": " spacing.
        String json = content(fs.directoryTree(new DirectoryTreeParams().path(d.toString()).excludepatterns(List.of("skipped"))));
        assertTrue(json.contains("\"name\": \"kept\"") && json.contains("\"name\": \"k.txt\""), json);
        assertFalse(json.contains("skipped"), json);
    }

    @Test
    void movesFile() throws Exception {
        Path from = file(dir("move"), "old.txt", "moved"), to = from.resolveSibling("new.txt");
        fs.moveFile(new MoveFileParams().source(from.toString()).destination(to.toString()));
        assertFalse(Files.exists(from));
        assertEquals("moved", Files.readString(to));
    }

    @Test
    void searchesByGlobLeavingExcludedOut() throws Exception {
        Path d = dir("search");
        Path kept = file(dir("search/src"), "a.java", ""), skipped = file(dir("search/build"), "b.java", "");
        file(d, "c.txt", "");
        // Results are full paths, one per line; c.txt is not matched, and sorting puts build
        // before src.
        String all = content(fs.searchFiles(new SearchFilesParams().path(d.toString()).pattern("**/*.java")));
        assertEquals(List.of(skipped.toString(), kept.toString()), all.lines().sorted().toList());
        // The exclude pattern is relative to the search root; assertEquals on the whole text also
        // means no trailing line break.
        String some = content(fs.searchFiles(new SearchFilesParams().path(d.toString()).pattern("**/*.java").excludepatterns(List.of("build/**"))));
        assertEquals(kept.toString(), some);
    }

    @Test
    void getsFileInfo() throws Exception {
        Path f = file(dir("info"), "i.txt", "12345");
        String info = content(fs.getFileInfo(new GetFileInfoParams().path(f.toString())));
        // "12345" is 5 bytes; the trailing newline keeps a size such as 50 from matching.
        assertTrue(info.contains("size: 5\n") && info.contains("isFile: true"), info);
    }

    @Test
    void listsAllowedDirectories() throws Exception {
        String text = content(fs.listAllowedDirectories());
        // The root must be the last line, after at least one preceding line.
        assertTrue(text.endsWith("\n" + root), text);
    }

    @Test
    void refusesPathOutsideAllowedDirectories() {
        // The parent of root lies outside the only allowed directory.
        LeashError e = assertThrows(LeashError.class, () -> fs.readTextFile(new ReadTextFileParams().path(root.getParent().resolve("elsewhere.txt").toString())));
        assertTrue(e.getMessage().contains("outside allowed directories"), e.getMessage());
    }
}
