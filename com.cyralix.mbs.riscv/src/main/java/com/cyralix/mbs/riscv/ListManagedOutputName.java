/*
 * Does the same for the objdump list and dump tools: picks the lst or dump extension, adds the
 * matching output type to the tool chain's secondary outputs when it is absent, and names the
 * output after the build artifact base name. Other tools get null.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ListManagedOutputName implements IManagedOutputNameProvider
{

	public ListManagedOutputName()
	{
		super();
	}
	private final String OBJDUMP_LIST_TOOL = "com.cyralix.mbs.riscv.tool.objdump.list";
	private final String OBJDUMP_DUMP_TOOL = "com.cyralix.mbs.riscv.tool.objdump.dump";
	
	@Override
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames)
	{
		String toolIds = null;
		Boolean AddFlag = false;
		String ext = "unknown";
		String OutputsIds = "";
		toolIds = tool.getBaseId();
		
		// The base id selects the extension and the output type id; the "unknown" default is never
		// returned, because AddFlag stays false for other tools.
		if(toolIds.equals(OBJDUMP_LIST_TOOL))
		{
			ext = "lst";
			AddFlag = true;
			OutputsIds = "com.cyralix.mbs.riscv.outputType.objdump.list";
		}
		else if(toolIds.equals(OBJDUMP_DUMP_TOOL))
		{
			AddFlag = true;
			ext = "dump";
			OutputsIds = "com.cyralix.mbs.riscv.outputType.objdump.dump";
		}
		if(AddFlag)
		{
			String SecondaryOutputsIds = "";
			String tempIds = null;
			IToolChain toolchain = (IToolChain)tool.getParent();
			IOutputType [] outtypes = toolchain.getSecondaryOutputs();
			// Joins the existing ids with semicolons and appends the new id at the end; a match
			// sets the string to null and leaves the list unchanged, so repeated calls don't add
			// the id twice.
			for(IOutputType outtyp : outtypes)
			{
				tempIds = outtyp.getId();
				if(tempIds.equals(OutputsIds))
				{
					SecondaryOutputsIds = null;
					break;
				}
				SecondaryOutputsIds += tempIds + ";";
			}
			if(SecondaryOutputsIds != null)
			{
				SecondaryOutputsIds += OutputsIds;
				toolchain.setSecondaryOutputs(SecondaryOutputsIds);
			}
			// Returns a single path; primaryInputNames are not consulted.
			return new IPath[] { new Path("${BuildArtifactFileBaseName}."+ext) };
		}
		return null;
	}

}
