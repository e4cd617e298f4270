/*
 * Names the flash image produced by the objcopy bin, hex and mot tools and makes sure the matching
 * output type is listed among the tool chain's secondary outputs, so the image is requested as a
 * build output. Tools with any other base id get null.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FlashImageManagedOutputName implements IManagedOutputNameProvider
{
	private final String OBJCOPY_BIN_TOOL = "com.cyralix.mbs.riscv.tool.objcopy.bin";
	private final String OBJCOPY_HEX_TOOL = "com.cyralix.mbs.riscv.tool.objcopy.hex";
	private final String OBJCOPY_MOT_TOOL = "com.cyralix.mbs.riscv.tool.objcopy.mot";

	public FlashImageManagedOutputName()
	{
		super();
	}

	@Override
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames)
	{
		String TargetIds= "";
		String toolIds = null;
		Boolean AddFlag = false;
		String ext = "unknown";
		toolIds = tool.getBaseId();
		// The tool's base id picks both the file extension and the output type id to register.
		if(toolIds.equals(OBJCOPY_BIN_TOOL))
		{
			ext = "bin";
			AddFlag = true;
			TargetIds = "com.cyralix.mbs.riscv.outputType.objcopy.bin";
		}
		else if(toolIds.equals(OBJCOPY_HEX_TOOL))
		{
			AddFlag = true;
			ext = "hex";
			TargetIds = "com.cyralix.mbs.riscv.outputType.objcopy.hex";

		}
		else if(toolIds.equals(OBJCOPY_MOT_TOOL))
		{
			AddFlag = true;
			ext = "mot";
			TargetIds = "com.cyralix.mbs.riscv.outputType.objcopy.mot";

		}
		if(AddFlag)
		{
			String SecondaryOutputsIds = "";
			String tempIds = null;
			IToolChain toolchain = (IToolChain)tool.getParent();
			IOutputType [] outtypes = toolchain.getSecondaryOutputs();
			// Rebuilds the secondary output list as a semicolon-separated id string; finding the
			// target id already present sets the string to null, so nothing is written. Example:
			// existing ids a and b give "a;b;", then "a;b;" plus the target id; an empty list
			// gives the target id alone.
			for(IOutputType outtyp : outtypes)
			{
				tempIds = outtyp.getId();
				if(tempIds.equals(TargetIds))
				{
					SecondaryOutputsIds = null;
					break;
				}
				SecondaryOutputsIds += tempIds + ";";
			}
			if(SecondaryOutputsIds != null)
			{
				SecondaryOutputsIds += TargetIds;
				toolchain.setSecondaryOutputs(SecondaryOutputsIds);
			}
			// One path per call: the build artifact's base name with the chosen extension,
			// regardless of primaryInputNames.
			return new IPath[] { new Path("${BuildArtifactFileBaseName}."+ext) };
		}
		return null;
	}

}
