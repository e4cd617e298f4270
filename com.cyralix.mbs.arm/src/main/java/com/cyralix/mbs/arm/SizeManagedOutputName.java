/*
 * Gives the size tool one output named after the build artifact with extension siz. It also adds
 * the size output type to the tool chain's secondary outputs unless that type is already there.
 * Any other tool gets null.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SizeManagedOutputName implements IManagedOutputNameProvider {

	private static final String SIZE_TOOL = "com.cyralix.mbs.arm.tool.size";
	private static final String SIZE_OUTPUTTYPE_ID =  "com.cyralix.mbs.arm.outputType.size";
	
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames) {

		String toolIds = null;
		Boolean AddFlag = Boolean.valueOf(false);
		String ext = "unknown";

		toolIds = tool.getBaseId();

		if(toolIds.equals(SIZE_TOOL)){
			ext = "siz";
			AddFlag = true;
		}




		if(AddFlag.booleanValue()){
			String SecondaryOutputsIds = "";
			String tempIds = null;
			// The tool's parent is cast to a tool chain, so the tool must sit directly under one.
			IToolChain toolchain = (IToolChain) tool.getParent();

			// Existing ids are joined as "x;y;" so the size type id can be appended last. A match
			// sets the list to null, stops the loop and leaves the tool chain unchanged.
			for(IOutputType outtyp : toolchain.getSecondaryOutputs()) { //重复检查
				tempIds = outtyp.getId();
				if(tempIds.equals(SIZE_OUTPUTTYPE_ID)){
					SecondaryOutputsIds = null;
					break;
				}

				SecondaryOutputsIds = SecondaryOutputsIds + tempIds + ";";		
			}

			if(SecondaryOutputsIds != null) {
				SecondaryOutputsIds = SecondaryOutputsIds + SIZE_OUTPUTTYPE_ID;
				toolchain.setSecondaryOutputs(SecondaryOutputsIds);
			}

			IPath[] iPath = new IPath[1];	
			iPath[0] = new Path("${BuildArtifactFileBaseName}." + ext);
			return iPath;
		}

		return null;
	}
	
	

}
