/*
 * Supplies the output file name for the size tool in a CDT managed build and, on first use, adds
 * the size output type to the toolchain's secondary outputs so the build produces it; every other
 * tool gets null.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SizeManagedOutputName implements IManagedOutputNameProvider {

	private final String SIZE_TOOL = "com.cyralix.mbs.riscv.tool.size";
	private final String SIZE_OUTPUTTYPE_ID = "com.cyralix.mbs.riscv.outputType.size";

	@Override
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames) {
		String toolIds = null;
		Boolean AddFlag = false;
		String ext = "unknown";

		toolIds = tool.getBaseId();
		if (toolIds.equals(SIZE_TOOL)) {
			ext = "siz";
			AddFlag = true;
		}
		if (AddFlag) {
			String SecondaryOutputsIds = "";
			String tempIds = null;
			// Rebuilds the secondary output list as semicolon-joined ids. For example, existing
			// ids a and b give "a;b;" followed by the size id. If the size id is already present,
			// the string is set to null and nothing is written again.
			IToolChain toolchain = (IToolChain) tool.getParent();
			IOutputType[] outtypes = toolchain.getSecondaryOutputs();
			for (IOutputType outtyp : outtypes) {
				tempIds = outtyp.getId();
				if (tempIds.equals(SIZE_OUTPUTTYPE_ID)) {
					SecondaryOutputsIds = null;
					break;
				}
				SecondaryOutputsIds += tempIds + ";";
			}
			if (SecondaryOutputsIds != null) {
				SecondaryOutputsIds += SIZE_OUTPUTTYPE_ID;
				toolchain.setSecondaryOutputs(SecondaryOutputsIds);
			}

			return new IPath[] { new Path("${BuildArtifactFileBaseName}." + ext) };
		}
		return null;
	}
}
