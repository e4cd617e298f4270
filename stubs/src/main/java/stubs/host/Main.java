/* The example of the stand-in host for Eclipse CDT: boots the host with the plug-ins on the class path,
 * opens (or creates) a project folder for the ARM or RISC-V toolchain, then, by its arguments, sets options of
 * the active configuration as the Tool Settings page would, builds it, or opens the Properties dialog. */
package stubs.host;

import java.io.File;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;

public class Main {
	public static void main(String[] args) {
		try {
			run(args);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
		// the framework's threads would keep the example running
		System.exit(0);
	}

	private static void run(String[] args) throws Exception {
		if (args.length < 3 || !args[0].matches("arm|riscv") || !args[2].matches("set|build|properties")) {
			System.err.println("usage: arm|riscv <project folder> set <option id>=<value>[,<list entry>...] ...");
			System.err.println("       arm|riscv <project folder> build|properties");
			System.exit(2);
		}
		Host.boot();
		ManagedProject project = Host.open(new File(args[1]), args[0]);
		Configuration configuration = project.getActiveConfiguration();
		if (args[2].equals("set")) {
			for (String assignment : Arrays.copyOfRange(args, 3, args.length)) {
				String[] option = assignment.split("=", 2);
				Host.setOption(configuration, option[0], option[1].replace(',', '\n'));
			}
			ManagedBuildManager.saveBuildInfo(project.getOwner(), true);
		} else if (args[2].equals("build")) {
			String path = Host.build(configuration);
			File folder = new File(project.getOwner().getLocation().toFile(), configuration.getName());
			System.out.println("wrote " + new File(folder, "makefile") + " and " + new File(folder, "objects.list"));
			System.out.println("PATH the build prepends: " + (path == null ? "(nothing)" : path));
		} else {
			new PropertiesDialog(project).run();
		}
	}
}
