package stubs.host;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/** Helpers of the plug-ins' tests: projects opened by the host, and the dialogs driven as a user would. */
public class Fixture {

	/** A new project folder of the arch holding the files, given as path and content pairs, opened by the host. */
	public static ManagedProject project(String arch, String... files) throws Exception {
		Host.boot();
		File folder = Files.createTempDirectory(arch).toFile();
		for (int i = 0; i < files.length; i += 2) {
			write(new File(folder, files[i]), files[i + 1]);
		}
		return Host.open(folder, arch);
	}

	/** A saved project of the arch with the part and the linker script, whose toolchain folder holds the tools. */
	public static ManagedProject savedProject(String arch, String part, String script) throws Exception {
		ManagedProject project = project(arch, "ld/app.ld", "old\n", "ld/app.lds", "old\n", "src/main.c", "");
		String option = "com.cyralix.mbs." + arch + ".option.";
		IConfiguration debug = project.getActiveConfiguration();
		Host.setOption(debug, option + "toolChain.path", toolchain(arch.equals("arm") ? "arm-none-eabi-" : "riscv-none-elf-"));
		Host.setOption(debug, option + "targetMcu.partNo", part);
		Host.setOption(debug, option + "linker.general.scriptFile", script);
		ManagedBuildManager.saveBuildInfo(project.getOwner(), true);
		return project;
	}

	public static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	/** A new folder holding the programs the Toolchain tab looks for, named with the prefix. */
	public static String toolchain(String prefix, String... tools) throws IOException {
		File folder = Files.createTempDirectory("toolchain").toFile();
		for (String tool : tools.length > 0 ? tools : new String[] { "gcc", "objcopy", "objdump", "size" }) {
			write(new File(folder, prefix + tool), "");
		}
		return folder.getPath();
	}

	/** A properties file of the project, such as its preferences. */
	public static Properties properties(ManagedProject project, String path) throws IOException {
		Properties properties = new Properties();
		try (Reader in = new FileReader(file(project, path))) {
			properties.load(in);
		}
		return properties;
	}

	public static File file(ManagedProject project, String path) {
		return new File(project.getOwner().getLocation().toFile(), path);
	}

	public static String read(ManagedProject project, String path) throws IOException {
		return Files.readString(file(project, path).toPath());
	}

	/**
	 * Answers the next modal dialogs in turn with the buttons named; the texts of the dialogs answered are
	 * added to the list returned.
	 */
	public static List<String> answer(String... buttons) {
		Display display = Display.getDefault();
		Deque<String> pending = new ArrayDeque<>(List.of(buttons));
		List<String> texts = new ArrayList<>();
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof Dialog && shell.isVisible() && !pending.isEmpty()) {
						find(shell, Label.class).stream().filter(l -> !l.getText().isEmpty()).forEach(l -> texts.add(l.getText()));
						press(shell, pending.pop());
						break;
					}
				}
				if (!pending.isEmpty()) {
					display.timerExec(50, this);
				}
			}
		};
		display.timerExec(50, poll);
		return texts;
	}

	public static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** Clicks the first button whose label, without its mnemonic, is text. */
	public static void press(Composite root, String text) {
		click(find(root, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text)), null);
	}

	private static void click(Widget widget, Widget item) {
		Event event = new Event();
		event.item = item;
		widget.notifyListeners(SWT.Selection, event);
	}

	/** The text field that follows the label. */
	public static Text field(Composite root, String label) {
		Label found = find(root, Label.class).stream().filter(l -> l.getText().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("no field " + label));
		List<Control> siblings = List.of(found.getParent().getChildren());
		return (Text) siblings.get(siblings.indexOf(found) + 1);
	}

	/** Chooses the entry of the tree on the first tab, expanding the tree as a user would. */
	public static void choose(Composite root, String name) {
		Tree tree = find(root, Tree.class).get(0);
		TreeItem item = find(tree, tree.getItems(), name);
		tree.setSelection(item);
		click(tree, item);
	}

	private static TreeItem find(Tree tree, TreeItem[] items, String name) {
		for (TreeItem item : items) {
			if (item.getText().equals(name)) {
				return item;
			}
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Expand, event);
			TreeItem found = find(tree, item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
