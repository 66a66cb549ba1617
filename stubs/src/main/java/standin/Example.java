// Stand-in for the Paper server API: the example start. It does the host's part only: starts
// the stand-in server, loads FragmentLeash from its plugin.yml, lets Alice leash Bob through the
// menu, runs "fleash list" from the console and shuts down; what each was sent is printed.
package standin;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class Example {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target/example-plugins"));
        server.load();
        World world = server.getWorld("world");
        Player alice = server.join("Alice", new Location(world, 0, 64, 0));
        Player bob = server.join("Bob", new Location(world, 2, 64, 0));
        alice.getInventory().addItem(new ItemStack(Material.LEAD, 3));

        alice.setSneaking(true);
        Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(alice, bob));
        alice.click(0);
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "fleash list");
        server.shutdown();
    }
}
