// Stand-in for Leash's SDK: hands each call on to the npm package @modelcontextprotocol/server-filesystem
// (installed in stubs/node_modules), started with node and spoken to over MCP stdio by the MCP Java SDK.
package build.leash.sdk;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.ServerParameters;
import io.modelcontextprotocol.client.transport.StdioClientTransport;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LeashIntegrations implements AutoCloseable {

    private static final String SERVER = "stubs/node_modules/@modelcontextprotocol/server-filesystem/dist/index.js";

    private final McpSyncClient client;

    public LeashIntegrations(String... allowedDirectories) {
        List<String> args = new ArrayList<>(List.of(SERVER));
        args.addAll(List.of(allowedDirectories));
        ServerParameters server = ServerParameters.builder("node").args(args).build();
        client = McpClient.sync(new StdioClientTransport(server, McpJsonDefaults.getMapper())).build();
        client.initialize();
    }

    public Object call(String integration, String tool, Map<String, Object> args) throws LeashError {
        McpSchema.CallToolResult result = client.callTool(new McpSchema.CallToolRequest(tool, args));
        if (Boolean.TRUE.equals(result.isError())) {
            throw new LeashError(result.content().stream()
                    .filter(c -> c instanceof McpSchema.TextContent)
                    .map(c -> ((McpSchema.TextContent) c).text())
                    .collect(Collectors.joining("\n")));
        }
        return result.structuredContent();
    }

    @Override
    public void close() { client.closeGracefully(); }
}
