/* Part of the stand-in host for Eclipse CDT: the Eclipse resources of a project folder and its files, which
 * answer the few calls the plug-ins make of them. */
package stubs.host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class Resources {
	private static final Map<File, IProject> projects = new HashMap<>();

	/** The one project of a folder, named after it. */
	public static IProject project(File folder) {
		return projects.computeIfAbsent(folder.getAbsoluteFile(), f -> resource(IProject.class, f));
	}

	public static IFile file(IPath location) {
		return resource(IFile.class, location.toFile());
	}

	private static <T> T resource(Class<T> type, File file) {
		return type.cast(Proxy.newProxyInstance(Resources.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return file.getName();
					case "getLocation":
						return new Path(file.getAbsolutePath());
					case "exists":
						return file.exists();
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return type.getSimpleName() + " " + file;
					default:
						// refreshLocal and the like: the folder on disk is the only state
						return null;
					}
				}));
	}
}
