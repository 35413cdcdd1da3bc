// Stand-in for the Bukkit API (not the real one): a command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	/** usage is plugin.yml's text, or null for "/" and the name. */
	public PluginCommand(String name, String usage) {
		super(name);
		this.usage = usage == null ? "/" + name : usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the executor; when it returns false the sender gets the usage text, as on a server. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean done = executor.onCommand(sender, this, label, args);
		if (!done) {
			sender.sendMessage(usage.replace("<command>", label));
		}
		return done;
	}
}
