/*
 * Exposes filesystem operations as typed Java calls routed through a single LeashIntegrations
 * handle. Each operation has a nested parameter class: its chained setters collect arguments, and
 * its toMap builds a string-keyed map from them. The matching client method sends that map to
 * leash.call, together with the integration name "filesystem" and a snake_case operation name. It
 * returns the result unchanged as an Object. The client holds no state other than the handle, so
 * calls need no particular order, and failures reach the caller as LeashError thrown by call.
 */
package build.leash.integration;

import build.leash.sdk.LeashError;
import build.leash.sdk.LeashIntegrations;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesystemClient {

    /**
     * Every operation method goes through this handle. It is set once in the constructor and is
     * final, so the client cannot be pointed at another handle later.
     */
    private final LeashIntegrations leash;

    /**
     * Nothing checks for null here, so a null handle only fails later, with a
     * NullPointerException, when an operation method calls it.
     */
    public FilesystemClient(LeashIntegrations leash) { this.leash = leash; }


/**
 * All fields start null, and each setter returns this so calls can be chained before passing the
 * object to readFile.
 */
public static class ReadFileParams {
    private String path;
    private Double tail;
    private Double head;

    public ReadFileParams path(String path) { this.path = path; return this; }
    public ReadFileParams tail(Double tail) { this.tail = tail; return this; }
    public ReadFileParams head(Double head) { this.head = head; return this; }
    /**
     * Builds a new map on every call from the current field values, so a params object can be
     * changed and reused. For example, path("a.txt").head(10.0) yields {path=a.txt, head=10.0}
     * with no tail key.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The path key is always written, even when path was never set, so the map then carries
        // path mapped to null rather than omitting it.
        map.put("path", this.path);
        // The optional numbers are added only when non-null, so an unset tail or head is absent
        // from the map, not sent as null.
        if (this.tail != null) map.put("tail", this.tail);
        if (this.head != null) map.put("head", this.head);
        return map;
    }
}

/**
 * Has the same fields and map layout as ReadFileParams; only the operation name used by
 * readTextFile differs.
 */
public static class ReadTextFileParams {
    private String path;
    private Double tail;
    private Double head;

    public ReadTextFileParams path(String path) { this.path = path; return this; }
    public ReadTextFileParams tail(Double tail) { this.tail = tail; return this; }
    public ReadTextFileParams head(Double head) { this.head = head; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        if (this.tail != null) map.put("tail", this.tail);
        if (this.head != null) map.put("head", this.head);
        return map;
    }
}

public static class ReadMediaFileParams {
    private String path;

    public ReadMediaFileParams path(String path) { this.path = path; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        return map;
    }
}

public static class ReadMultipleFilesParams {
    private List<Object> paths;

    /**
     * Keeps the caller's list by reference, and toMap puts that same list into the map, so later
     * changes to the list show up in the arguments sent.
     */
    public ReadMultipleFilesParams paths(List<Object> paths) { this.paths = paths; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("paths", this.paths);
        return map;
    }
}

public static class WriteFileParams {
    private String path;
    private String content;

    public WriteFileParams path(String path) { this.path = path; return this; }
    public WriteFileParams content(String content) { this.content = content; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        map.put("content", this.content);
        return map;
    }
}

public static class EditFileParams {
    private String path;
    private List<Object> edits;
    private Boolean dryrun;

    public EditFileParams path(String path) { this.path = path; return this; }
    public EditFileParams edits(List<Object> edits) { this.edits = edits; return this; }
    public EditFileParams dryrun(Boolean dryrun) { this.dryrun = dryrun; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        // The edits key is always present and may be null; unlike dryRun, it has no null guard.
        map.put("edits", this.edits);
        // The field is named dryrun but the map key is camel-cased "dryRun", so renaming the key
        // would change what the call receives.
        if (this.dryrun != null) map.put("dryRun", this.dryrun);
        return map;
    }
}

public static class CreateDirectoryParams {
    private String path;

    public CreateDirectoryParams path(String path) { this.path = path; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        return map;
    }
}

public static class ListDirectoryParams {
    private String path;

    public ListDirectoryParams path(String path) { this.path = path; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        return map;
    }
}

public static class ListDirectoryWithSizesParams {
    private String path;
    private String sortby;

    public ListDirectoryWithSizesParams path(String path) { this.path = path; return this; }
    public ListDirectoryWithSizesParams sortby(String sortby) { this.sortby = sortby; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        // The sortBy key is camel-cased and written only when set, so an unset sort field is left
        // out entirely.
        if (this.sortby != null) map.put("sortBy", this.sortby);
        return map;
    }
}

public static class DirectoryTreeParams {
    private String path;
    private List<Object> excludepatterns;

    public DirectoryTreeParams path(String path) { this.path = path; return this; }
    public DirectoryTreeParams excludepatterns(List<Object> excludepatterns) { this.excludepatterns = excludepatterns; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        // Only a null list is omitted; an empty list is still sent as an empty excludePatterns
        // value.
        if (this.excludepatterns != null) map.put("excludePatterns", this.excludepatterns);
        return map;
    }
}

public static class MoveFileParams {
    private String source;
    private String destination;

    public MoveFileParams source(String source) { this.source = source; return this; }
    public MoveFileParams destination(String destination) { this.destination = destination; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Both source and destination are always written, each possibly null, because this class
        // has no optional fields.
        map.put("source", this.source);
        map.put("destination", this.destination);
        return map;
    }
}

public static class SearchFilesParams {
    private String path;
    private String pattern;
    private List<Object> excludepatterns;

    public SearchFilesParams path(String path) { this.path = path; return this; }
    public SearchFilesParams pattern(String pattern) { this.pattern = pattern; return this; }
    public SearchFilesParams excludepatterns(List<Object> excludepatterns) { this.excludepatterns = excludepatterns; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        map.put("pattern", this.pattern);
        // As in DirectoryTreeParams, excludePatterns is sent only when the list is non-null, while
        // path and pattern are always present.
        if (this.excludepatterns != null) map.put("excludePatterns", this.excludepatterns);
        return map;
    }
}

public static class GetFileInfoParams {
    private String path;

    public GetFileInfoParams path(String path) { this.path = path; return this; }
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        return map;
    }
}

/**
 * Calls toMap at call time, so the values sent are those set on params just before this call. A
 * null params throws NullPointerException before any call is made.
 */
public Object readFile(ReadFileParams params) throws LeashError {
    return leash.call("filesystem", "read_file", params.toMap());
}

public Object readTextFile(ReadTextFileParams params) throws LeashError {
    return leash.call("filesystem", "read_text_file", params.toMap());
}

public Object readMediaFile(ReadMediaFileParams params) throws LeashError {
    return leash.call("filesystem", "read_media_file", params.toMap());
}

public Object readMultipleFiles(ReadMultipleFilesParams params) throws LeashError {
    return leash.call("filesystem", "read_multiple_files", params.toMap());
}

public Object writeFile(WriteFileParams params) throws LeashError {
    return leash.call("filesystem", "write_file", params.toMap());
}

public Object editFile(EditFileParams params) throws LeashError {
    // Any dryRun flag set on params is forwarded only inside the map; this method does not act on
    // it itself.
    return leash.call("filesystem", "edit_file", params.toMap());
}

public Object createDirectory(CreateDirectoryParams params) throws LeashError {
    return leash.call("filesystem", "create_directory", params.toMap());
}

public Object listDirectory(ListDirectoryParams params) throws LeashError {
    return leash.call("filesystem", "list_directory", params.toMap());
}

public Object listDirectoryWithSizes(ListDirectoryWithSizesParams params) throws LeashError {
    return leash.call("filesystem", "list_directory_with_sizes", params.toMap());
}

public Object directoryTree(DirectoryTreeParams params) throws LeashError {
    return leash.call("filesystem", "directory_tree", params.toMap());
}

public Object moveFile(MoveFileParams params) throws LeashError {
    return leash.call("filesystem", "move_file", params.toMap());
}

public Object searchFiles(SearchFilesParams params) throws LeashError {
    return leash.call("filesystem", "search_files", params.toMap());
}

public Object getFileInfo(GetFileInfoParams params) throws LeashError {
    return leash.call("filesystem", "get_file_info", params.toMap());
}

public Object listAllowedDirectories() throws LeashError {
    // Takes no parameter object and sends an immutable empty map as the arguments.
    return leash.call("filesystem", "list_allowed_directories", Collections.emptyMap());
}
}
