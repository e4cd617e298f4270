/* Stand-in for Eclipse CDT, which cannot be had here: a group of options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionCategory extends IBuildObject {
}
