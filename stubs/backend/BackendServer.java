package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Stand-in for the app's backend server, on this machine: answers PersonalInfoPresenter's calls
 * from the users and manager menu of a JSON file and keeps follows, mutes and bans in memory.
 */
public class BackendServer {
    /** The flag each action sets, on the user or its forbidInfo. */
    private static final Map<String, String> FLAGS = Map.of("user/follow", "followStatus=1",
            "user/unfollow", "followStatus=0", "forbid/msg", "msgForbidden=1", "forbid/unmsg", "msgForbidden=0",
            "forbid/account", "accountForbidden=1", "forbid/unaccount", "accountForbidden=0");

    private final HttpServer server;

    public BackendServer(String file, int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // /action/userid/...
            String[] path = exchange.getRequestURI().getPath().split("/");
            String action = path[1] + "/" + path[2];
            JsonObject user = data.getAsJsonObject("users").getAsJsonObject(path[3]);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", user == null ? 404 : 0);
            if (user == null) {
                reply.addProperty("msg", "用户不存在");
            } else if (action.equals("user/info")) {
                reply.add("data", user);
            } else if (action.equals("user/menu")) {
                reply.add("data", data.get("menu"));
            } else {
                String[] flag = FLAGS.get(action).split("=");
                JsonObject owner = flag[0].equals("followStatus") ? user : user.getAsJsonObject("forbidInfo");
                owner.addProperty(flag[0], Integer.parseInt(flag[1]));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The base URL for PersonalInfoPresenter. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
