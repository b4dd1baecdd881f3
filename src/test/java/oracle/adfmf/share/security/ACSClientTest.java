/*
 * Runs ACSClient against a local HTTP server, started once for the class from
 * AccessControlServerStandIn. The server checks Basic credentials against a user data file and
 * answers with the user's roles and privileges as JSON. One test covers a good request, a repeated
 * one and a wrong password; the other covers a port with no listener. Both failures reach the
 * caller as AdfException.
 */
package oracle.adfmf.share.security;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.Arrays;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ACSClientTest
{
    private static final String REQUEST = "{\"userId\":\"alice\",\"filterMask\":[\"role\",\"privilege\"]}";
    private static AccessControlServerStandIn s_server;

    @BeforeAll
    static void startServer() throws Exception
    {
        s_server = AccessControlServerStandIn.start();
    }

    @AfterAll
    static void stopServer()
    {
        s_server.stop();
    }

    @Test
    void fetchesUserObjectWithBasicCredentialsOnEachCall() throws Exception
    {
        // alice and wonderland must match the server's user data file, which also supplies the
        // roles and privileges expected below.
        ACSClient client = new ACSClient("acsKey", "alice", "wonderland", "");
        JSONObject user = new JSONObject(client.getUserObject(s_server.getUrl(), REQUEST));
        assertEquals(Arrays.asList("manager", "employee"), user.getJSONArray(ACSClient.ROLES).toList());
        assertEquals(Arrays.asList("approveExpense", "viewReports"), user.getJSONArray(ACSClient.PRIVILEGES).toList());

        // the client keeps its credentials for the next call
        assertTrue(user.similar(new JSONObject(client.getUserObject(s_server.getUrl(), REQUEST))));
        ACSClient wrong = new ACSClient("acsKey", "alice", "rabbit", "");
        // The server answers 401 for a wrong password, and the status arrives on the
        // AdfInvocationRuntimeException wrapped as the cause.
        assertStatus(401, assertThrows(AdfException.class, () -> wrong.getUserObject(s_server.getUrl(), REQUEST)));
    }

    @Test
    void failuresBecomeAdfExceptions() throws Exception
    {
        int port;
        // Port 0 asks for a free port, and the socket is closed on leaving the block, so nothing
        // listens there when the client connects.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        ACSClient client = new ACSClient("acsKey", "alice", "wonderland", "");
        assertThrows(AdfException.class, () -> client.getUserObject("http://localhost:" + port + "/acs", REQUEST));
    }

    private static void assertStatus(int status, AdfException e)
    {
        AdfInvocationRuntimeException cause = assertInstanceOf(AdfInvocationRuntimeException.class, e.getCause());
        assertEquals(status, cause.getStatus());
    }
}
