/* Stand-in for Eclipse CDT, which cannot be had here: the value handler that handles nothing. */
package org.eclipse.cdt.managedbuilder.core;

public class ManagedOptionValueHandler implements IManagedOptionValueHandler {
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, int event) {
		return false;
	}
}
