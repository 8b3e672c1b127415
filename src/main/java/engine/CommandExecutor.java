package engine;

import command.CommandId;

import fenbezo.FenbezoClient;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one command on the secure engine. The command buffer is the UTF-8 JSON
 * {"cmd": command name, "args": the arguments}; the reply is returned as it comes.
 */
public final class CommandExecutor {
    private CommandExecutor() {
    }

    public static byte[] execute(String json, CommandId id) throws JSONException, SecureEngineException {
        JSONObject command = new JSONObject();
        command.put("cmd", id.name());
        command.put("args", new JSONObject(json));
        byte[] reply = FenbezoClient.runFenbezo(command.toString().getBytes(StandardCharsets.UTF_8));
        if (reply == null) {
            throw new SecureEngineException("No reply from the secure engine for " + id);
        }
        return reply;
    }
}
