// Stand-in for Bukkit's CommandSender; a plain one is the server's console.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandSender {

    /** The messages this sender has been sent. */
    public final List<String> messages = new CopyOnWriteArrayList<String>();

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }
}
