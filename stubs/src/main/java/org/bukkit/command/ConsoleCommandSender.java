// Stand-in for the Paper server API: the console; it has every permission, and keeps and prints
// what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override public String getName()                 { return "CONSOLE"; }
    /**
     * Always true here; Bukkit's console lacks nodes whose default is false.
     */
    @Override public boolean hasPermission(String node) { return true; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[CONSOLE] " + message);
    }

    /** Host part: what the console was sent, oldest first. */
    public List<String> getMessages() { return messages; }
}
