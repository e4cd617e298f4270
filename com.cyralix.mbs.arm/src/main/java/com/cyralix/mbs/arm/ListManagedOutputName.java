/*
 * Names the output of the objdump listing and dump tools and registers each tool's output type
 * among the tool chain's secondary outputs. For any other tool it returns null, and the tool chain
 * is left untouched.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ListManagedOutputName implements IManagedOutputNameProvider {

	private static final String OBJDUMP_LIST_TOOL = "com.cyralix.mbs.arm.tool.objdump.list";
	private static final String OBJDUMP_DUMP_TOOL = "com.cyralix.mbs.arm.tool.objdump.dump";

	@Override
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames) {

		String toolIds = null;
		Boolean AddFlag = Boolean.valueOf(false);

		String ext = "unknown";
		String OutputsIds = "";

		toolIds = tool.getBaseId();

		if(toolIds.equals(OBJDUMP_LIST_TOOL)){
			ext = "lst";
			AddFlag = true;
			OutputsIds = "com.cyralix.mbs.arm.outputType.objdump.list";
		}
		else if(toolIds.equals(OBJDUMP_DUMP_TOOL)){
			AddFlag = true;
			ext = "dump";
			OutputsIds = "com.cyralix.mbs.arm.outputType.objdump.dump";
		}


		if(AddFlag.booleanValue()){
			String SecondaryOutputsIds = "";
			String tempIds = null;
			IToolChain toolchain = (IToolChain) tool.getParent();

			// Rebuilds the existing secondary output ids as a semicolon list. Finding the target
			// id already present sets the list to null, so the id is not added twice. Example:
			// existing ids a and b give "a;b;", and then the listing type id is appended after
			// that.
			for (IOutputType outtyp : toolchain.getSecondaryOutputs()) { //重复检查
				tempIds = outtyp.getId();
				if (tempIds.equals(OutputsIds)) {
					SecondaryOutputsIds = null;
					break;
				}

				SecondaryOutputsIds = SecondaryOutputsIds + tempIds + ";";		
			}

			if(SecondaryOutputsIds != null) {
				SecondaryOutputsIds = SecondaryOutputsIds + OutputsIds;
				toolchain.setSecondaryOutputs(SecondaryOutputsIds);
			}

			IPath[] iPath = new IPath[1];	
			// The name follows the build artifact, giving ${BuildArtifactFileBaseName}.lst for the
			// listing tool and .dump for the dump tool.
			iPath[0] = new Path("${BuildArtifactFileBaseName}." + ext);
			return iPath;
		}

		return null;
	}

}
