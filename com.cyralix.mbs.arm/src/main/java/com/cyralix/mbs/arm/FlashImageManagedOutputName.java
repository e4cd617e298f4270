/*
 * Names the flash image written by the objcopy bin, hex and mot tools and registers each tool's
 * output type among the toolchain's secondary outputs. The name is the build artifact's base name
 * plus the format's extension, e.g. "${BuildArtifactFileBaseName}.hex". Other tools get null,
 * which leaves naming to the caller.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FlashImageManagedOutputName implements IManagedOutputNameProvider {

    private static final String OBJCOPY_BIN_TOOL = "com.cyralix.mbs.arm.tool.objcopy.bin";
    private static final String OBJCOPY_HEX_TOOL = "com.cyralix.mbs.arm.tool.objcopy.hex";
    private static final String OBJCOPY_MOT_TOOL = "com.cyralix.mbs.arm.tool.objcopy.mot";

    @Override
    public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames) {
        String toolIds        = null;
        Boolean AddFlag    = false;
        String ext            = "unknown";
        String TargetIds = "";
        
        // The base id is compared, so a tool derived from one of the three objcopy tools still
        // matches.
        toolIds = tool.getBaseId();
        if (toolIds.equals(OBJCOPY_BIN_TOOL)) {
        	ext = "bin";
            AddFlag = true;
            TargetIds = "com.cyralix.mbs.arm.outputType.objcopy.bin";
        } else if(toolIds.equals(OBJCOPY_HEX_TOOL)) {
        	AddFlag = true;
        	ext = "hex";
            TargetIds = "com.cyralix.mbs.arm.outputType.objcopy.hex";
        } else if(toolIds.equals(OBJCOPY_MOT_TOOL)) {
        	AddFlag = true;
        	ext = "mot";
            TargetIds = "com.cyralix.mbs.arm.outputType.objcopy.mot";
        }

        if (AddFlag) {
            String SecondaryOutputsIds = "";
            String tempIds        = null;
            IToolChain toolchain = (IToolChain)tool.getParent();
            IOutputType[] outtypes = toolchain.getSecondaryOutputs();
            // Joins the existing secondary output ids with semicolons, e.g. "a" and "b" give
            // "a;b;". If the target id is already present, the list becomes null and the loop
            // stops.
            for (IOutputType outtyp : outtypes) {
            	tempIds = outtyp.getId();
                if(tempIds.equals(TargetIds)) {
                	SecondaryOutputsIds = null;
                	break;
                } 
                SecondaryOutputsIds = SecondaryOutputsIds+tempIds+";";
            }

            // register the output type as a secondary output unless it already is one
            if(SecondaryOutputsIds != null) {
            	// Appends the target to the joined list, e.g. "a;b;" plus t gives "a;b;t", so
            	// existing outputs stay registered.
            	SecondaryOutputsIds += TargetIds;
                toolchain.setSecondaryOutputs(SecondaryOutputsIds);
            }

            IPath[] paths = new IPath[1];
            paths[0] = new Path("${BuildArtifactFileBaseName}."+ext);
            return paths;
        }
        // null for every tool other than the three objcopy tools.
        return null;
    }
}
