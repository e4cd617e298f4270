/* Stand-in for Eclipse CDT, which cannot be had here: is told when an option is opened or applied. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedOptionValueHandler {
	int EVENT_OPEN = 1;
	int EVENT_APPLY = 4;

	boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			int event);
}
