// Stand-in for the access control server (a remote identity service): a JDK HttpServer on
// 127.0.0.1 that answers a POSTed user-object request carrying Basic credentials with the user's
// roles and privileges as JSON, read from a data file (setting "acs.users", default
// stubs/acs-users.properties, relative to the project's root). No or wrong credentials: 401;
// unknown user: 404. Host from the setting "acs.host" (default 127.0.0.1), port from "acs.port",
// else a free one.
package oracle.adfmf.share.security;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import oracle.adfmf.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlServerStandIn
{
    /** Starts the server; its URL for user-object requests is {@link #getUrl()}. */
    public static AccessControlServerStandIn start() throws IOException
    {
        Properties users = new Properties();
        InputStream in = new FileInputStream(System.getProperty("acs.users", "stubs/acs-users.properties"));
        try
        {
            users.load(in);
        }
        finally
        {
            Utility.closeSilently(in);
        }
        return new AccessControlServerStandIn(users, Integer.getInteger("acs.port", 0));
    }

    private AccessControlServerStandIn(Properties users, int port) throws IOException
    {
        _users = users;
        _host = System.getProperty("acs.host", "127.0.0.1");
        _server = HttpServer.create(new InetSocketAddress(_host, port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public String getUrl()
    {
        return "http://" + _host + ":" + _server.getAddress().getPort() + "/acs/userObjects";
    }

    public void stop()
    {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Utility.closeSilently(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 401;
        String body = "{\"message\":\"credentials required\"}";
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            status = 405;
            body = "{\"message\":\"POST required\"}";
        }
        else if (auth != null && auth.startsWith("Basic "))
        {
            String[] credentials = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()),
                                              "UTF-8").split(":", 2);
            String user = credentials[0];
            String password = _users.getProperty(user + ".password");
            if (password == null)
            {
                status = 404;
                body = "{\"message\":\"unknown user\"}";
            }
            else if (credentials.length == 2 && password.equals(credentials[1]))
            {
                status = 200;
                body = new JSONObject().put("userId", user)
                                       .put(ACSClient.ROLES, list(user + ".roles"))
                                       .put(ACSClient.PRIVILEGES, list(user + ".privileges")).toString();
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONArray list(String key)
    {
        JSONArray array = new JSONArray();
        for (String item : _users.getProperty(key, "").split(","))
        {
            if (item.trim().length() > 0)
            {
                array.put(item.trim());
            }
        }
        return array;
    }

    /** Runs the server from the project's root until the process ends. */
    public static void main(String[] args) throws IOException
    {
        System.out.println(start().getUrl());
    }

    private final Properties _users;
    private final String _host;
    private final HttpServer _server;
}
