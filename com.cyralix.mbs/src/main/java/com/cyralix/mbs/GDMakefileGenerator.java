/*
 * Extends the CDT GNU makefile generator so that the target linker step reads its object files
 * from a response file and depends on the configured linker script. After the top makefile is
 * written, the OBJS build-output paths become a quoted, deduplicated list of relative .o paths in
 * objects.list in the top build directory. When inputs and outputs are computed for the target
 * tool and its name matches a known linker, the $(OBJS) input becomes @"objects.list" and the last
 * configured script is added as a dependency. Script and library-path options are found on the
 * configuration's target tool by option IDs chosen from the tool's name.
 */
package com.cyralix.mbs;

import com.cyralix.venustool.TargetOSInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.gnu2.GnuMakefileGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class GDMakefileGenerator extends GnuMakefileGenerator {
    /**
     * Names are compared exactly with ITool.getName() to recognise a linker, and each ID is
     * compared with an option's superclass ID; the plain linker name and the C linker name share
     * the C option IDs.
     */
    public static String ARMLinker = "GD ARM MCU Linker";
    public static String ARMCLinker = "GD ARM MCU C Linker";
    public static String ARMCLinkerScriptFileID = "com.cyralix.mbs.arm.option.linker.general.scriptFile";
    public static String ARMCLinkerLibPathID = "com.cyralix.mbs.arm.option.linker.libraries.paths";
    public static String ARMCAddLinker = "GD ARM MCU C++ Linker";
    public static String ARMCAddLinkerScriptFileID = "com.cyralix.mbs.arm.option.cpp.linker.general.scriptFile";
    public static String ARMCAddLinkerLibPathID = "com.cyralix.mbs.arm.option.cpp.linker.libraries.paths";

    /**
     * Same scheme for RISC-V: the plain and C linker names map to the C option IDs, the C++ linker
     * name to the C++ ones.
     */
    public static String RISCVLinker = "GD RISC-V MCU Linker";
    public static String RISCVCLinker = "GD RISC-V MCU C Linker";
    public static String RISCVCLinkerScriptFileID = "com.cyralix.mbs.riscv.option.linker.general.scriptFile";
    public static String RISCVCLinkerLibPathID = "com.cyralix.mbs.riscv.option.linker.libraries.paths";
    public static String RISCVCAddLinker = "GD RISC-V MCU C++ Linker";
    public static String RISCVCAddLinkerScriptFileID = "com.cyralix.mbs.riscv.option.cpp.linker.general.scriptFile";
    public static String RISCVCAddLinkerLibPathID = "com.cyralix.mbs.riscv.option.cpp.linker.libraries.paths";

    private static final String OBJECTS_LIST_FILE = "objects.list";
    private static final String OBJS_MACRO = "OBJS";
    /**
     * Evaluates to @"objects.list", quotes included, so the linker takes the object file names
     * from that file instead of the command line.
     */
    private static final String OBJECTS_LIST_REFERENCE = "@\"" + OBJECTS_LIST_FILE + "\"";

    @Override
    protected void populateTopMakefile(IFile fileHandle, boolean rebuild)throws CoreException {
        // The superclass writes the top makefile first; the list file is produced afterwards from
        // the OBJS paths the generator holds at that point.
        super.populateTopMakefile(fileHandle, rebuild);
        generateObjectsListFile();
    }

    /**
     * Never throws despite its signature: I/O errors and any other exception are printed to
     * standard output and the build carries on without the file.
     */
    private void generateObjectsListFile() throws CoreException {
        try {
            List<String> objectFiles = collectAllObjectFiles();
            // With no .o paths nothing is written, and an objects.list left from an earlier build
            // is not removed.
            if (objectFiles.isEmpty()) {
                return;
            }

            StringBuilder content = new StringBuilder();
            for (String objFile : objectFiles) {
                // One quoted path per line, e.g. "./src/main.o", so a path containing spaces stays
                // a single argument.
                content.append("\"").append(objFile).append("\"").append(NEWLINE);
            }

            IPath buildDir = getTopBuildDir();
            // Without a top build directory there is nowhere to place the file, so generation
            // stops silently.
            if (buildDir == null) {
                return;
            }
            File objectsListFile = buildDir.append(OBJECTS_LIST_FILE).toFile();

            try {
                if (!objectsListFile.getParentFile().exists()) {
                    objectsListFile.getParentFile().mkdirs();
                }
                // Files.write with no options creates or truncates the file, so each generation
                // replaces the whole list.
                Files.write(objectsListFile.toPath(), content.toString().getBytes("UTF-8"));
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        } catch (Exception e) {
            String errorMsg = "Failed to generate objects.list file: " + e.getMessage();
            System.out.println(errorMsg);

        }
    }

    /**
     * Returns an empty list when OBJS is absent or any exception occurs; the exception's stack
     * trace is printed instead of propagated.
     */
    private List<String> collectAllObjectFiles() {
        List<String> objectFiles = new ArrayList<>();
        IPath buildDir = getTopBuildDir();

        try {
            Map<String, List<IPath>> buildOutVars = getBuildOutputVars();
            List<IPath> objsPathFiles = buildOutVars.get(OBJS_MACRO);
            if(objsPathFiles != null) {

                // Reverses, in place, the list obtained from the output-variable map, so
                // objects.list holds the objects in the opposite order to how they were collected.
                Collections.reverse(objsPathFiles);

                for(IPath path : objsPathFiles) {
                    String pathStr = path.toString();
                    // Only entries ending in .o are kept; other extensions in OBJS are dropped.
                    if (pathStr != null && pathStr.endsWith(".o")) {
                        String relativePath = convertToRelativePath(pathStr, buildDir);
                        // Duplicates are checked after conversion, so two spellings resolving to
                        // the same relative path appear once, at the first position seen.
                        if (!objectFiles.contains(relativePath)) {
                            objectFiles.add(relativePath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectFiles;
    }

    /**
     * Relative input is kept as is; an absolute path under the build directory is made relative to
     * it, and any other absolute path is related to the build directory by CDT's
     * calculateRelativePath. Example: build dir /w/Debug and /w/Debug/src/a.o give src/a.o, then
     * ./src/a.o.
     */
    private String convertToRelativePath(String absolutePath, IPath buildDir) {
        try {
            IPath targetPath = new Path(absolutePath);

            String relativePath;
            if (!targetPath.isAbsolute()) {
                relativePath = absolutePath;
            } else {
                if (buildDir.isPrefixOf(targetPath)) {
                    IPath relPath = targetPath.makeRelativeTo(buildDir);
                    relativePath = relPath.toString();
                } else {
                    IPath relPath = ManagedBuildManager.calculateRelativePath(buildDir, targetPath);
                    relativePath = relPath.toString();
                }
            }

            // Adds ./ to anything not starting with ./ or .., so src/a.o becomes ./src/a.o while
            // ../lib/b.o is left unchanged.
            if (!relativePath.startsWith("./") && !relativePath.startsWith("..")) {
                relativePath = "./" + relativePath;
            }

            return relativePath;
        } catch (Exception e) {
            System.err.println("Failed to convert path to relative: " + absolutePath + ", error: " + e.getMessage());
            return absolutePath;
        }
    }

    /**
     * Matches the exact token $(OBJS) and replaces only its first occurrence; if the token is
     * absent the inputs are left untouched.
     */
    protected void replaceObjsWithObjectsList(Vector<String> inputs) {
        for (int i = 0; i < inputs.size(); i++) {
            String input = inputs.get(i);
            if (input != null && (input.equals("$(OBJS)"))) {
                inputs.set(i, OBJECTS_LIST_REFERENCE);
                break;
            }
        }
    }

    /**
     * The superclass fills inputs and dependencies first; the linker-specific edits happen only
     * when it succeeded, the tool is the target tool, and its name is one of the linker names.
     */
    @Override
    protected boolean getToolInputsOutputs(ITool tool, Vector<String> inputs, Vector<String> dependencies, 
            Vector<String> outputs, Vector<String> enumeratedPrimaryOutputs, Vector<String> enumeratedSecondaryOutputs, 
            Vector<String> outputVariables,Vector<String> additionalTargets, boolean bTargetTool, Vector<String> managedProjectOutputs) {
        boolean result = super.getToolInputsOutputs(tool, inputs, dependencies, outputs, 
                enumeratedPrimaryOutputs, enumeratedSecondaryOutputs, outputVariables,
                additionalTargets, bTargetTool, managedProjectOutputs);
             
        if (result && bTargetTool && isLinkerTool(tool)) {
            addLinkerScriptDependencies(dependencies);
            replaceObjsWithObjectsList(inputs);
        }
             
        return result;
    }

    /**
     * Exact, case-sensitive comparison against the six linker names; a null name counts as not a
     * linker.
     */
    private boolean isLinkerTool(ITool tool) {
        String toolName = tool.getName();
        if (toolName == null || !( toolName.equals(ARMLinker) || 
                                    toolName.equals(ARMCLinker) || 
                                    toolName.equals(ARMCAddLinker) ||
                                    toolName.equals(RISCVLinker) ||
                                    toolName.equals(RISCVCLinker) ||
                                    toolName.equals(RISCVCAddLinker) )) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds at most one entry. A script given with a directory is added as resolved; a bare file
     * name is looked up in each configured library directory, and the first existing file found is
     * added as an absolute path. Exceptions are printed to standard error and leave the
     * dependencies as they were.
     */
    private void addLinkerScriptDependencies(Vector<String> dependencies) {
        try {
            String[] linkerScripts = getLinkerScriptsFromConfiguration(); 
            if ((linkerScripts == null) || (linkerScripts.length <= 0)) {
                return;
            }

            // Only the last entry of the script list is used.
            String ldString = linkerScripts[linkerScripts.length-1];
            ldString = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(ldString,"", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfig());

            ldString = ensurePathIsGNUMakeTargetRuleCompatibleSyntax(ldString);

            // This copy only decides whether the name has a directory part: backslashes become
            // slashes and each "/ " is removed, so an escaped space is not mistaken for a
            // separator. Example: my\ script.ld becomes my/ script.ld, then myscript.ld, which has
            // no slash.
            String ldNameString = ldString.replace('\\', '/');
            ldNameString = ldNameString.replaceAll("/ ","");

            if(!ldNameString.contains("/")) {
                IPath buildDir = getTopBuildDir();

                // With no library-path option there is nowhere to search, so no dependency is
                // added for a bare name.
                String[] LibPath = getLinkerLibPathFromConfiguration();
                if(LibPath == null) {
                    return;
                }

                for(String libPathString : LibPath) {
                    libPathString = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(libPathString,"", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfig());

                    File ldFile = null;
                    // Quotes are stripped first, so a quoted absolute path stays absolute.
                    libPathString = libPathString.replace("\"","").replace("'","");
                    IPath targetPath = new Path(libPathString);
                    
                    if (targetPath.isAbsolute()) {
                        File absoluteDir = new File(libPathString);
                        if(absoluteDir.exists() && absoluteDir.isDirectory()) {
                            // Undoes the make escaping to get the real file name: my\ script.ld
                            // becomes my/ script.ld and then my script.ld.
                            ldString = ldString.replace('\\', '/').replaceAll("/ "," ");
                            ldFile = new File(absoluteDir, ldString);
                        }
                    } else {
                        // Relative library paths are resolved against the build directory.
                        IPath absolutePath = buildDir.append(libPathString);
                        File relativeDir = absolutePath.toFile();
                        if (relativeDir.exists() && relativeDir.isDirectory()) {
                            ldString = ldString.replace('\\', '/').replaceAll("/ "," ");
                            ldFile = new File(relativeDir, ldString);
                        }
                    }

                    // A directory only wins if the file exists there; the loop stops at the first
                    // one added, and if that path is already in the dependencies the search goes
                    // on to later directories.
                    if (ldFile != null && ldFile.exists() && ldFile.isFile()) {
                        if(TargetOSInfo.isWindows()) {
                            // On Windows separators become backslashes and spaces are escaped for
                            // make, e.g. C:\p\my script.ld gives C:\p\my\ script.ld.
                            ldString = ldFile.getAbsolutePath().replace("/", "\\").replace(" ", "\\ ");
                        } else {
                            ldString = ldFile.getAbsolutePath();
                        }
                        if (!dependencies.contains(ldString)) {
                            dependencies.add(ldString);
                            break;
                        }
                    }
                }
            } else {
                if (!dependencies.contains(ldString)) {
                    dependencies.add(ldString);
                }
            }
        } catch (Exception e) {
            System.err.println("添加链接器脚本依赖时出错: " + e.getMessage());
        }

    }

    /**
     * Reads the library paths from the configuration's target tool, not from the tool passed to
     * getToolInputsOutputs. Returns the first non-empty list among options whose superclass ID
     * matches the ID picked from the tool name, otherwise null, including when an exception
     * occurs.
     */
    private String[] getLinkerLibPathFromConfiguration() {
        try {
            IConfiguration config = getConfig();
            ITool linkerTool = config.calculateTargetTool();
            
            if (linkerTool == null) {
                return null;
            }

            IOption[] options = linkerTool.getOptions();
            for (IOption option : options) {
                if(option != null) {
                    String idString = "";
                    // The option ID depends only on the tool name, so it is the same on every pass
                    // of the loop.
                    if(linkerTool.getName().equals(ARMLinker) || linkerTool.getName().equals(ARMCLinker)) {
                        idString = ARMCLinkerLibPathID;
                    }else if(linkerTool.getName().equals(ARMCAddLinker)) {
                        idString = ARMCAddLinkerLibPathID;
                    }else if(linkerTool.getName().equals(RISCVLinker) || linkerTool.getName().equals(RISCVCLinker)) {
                        idString = RISCVCLinkerLibPathID;
                    }else if(linkerTool.getName().equals(RISCVCAddLinker)) {
                        idString = RISCVCAddLinkerLibPathID;
                    }

                    if (option.getSuperClass().getId().equals(idString)) {
                        try {
                            String[] LibPathList = option.getLibraryPaths();
                            if (LibPathList.length > 0) { 
                                return LibPathList;
                            }
                        } catch (BuildException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            return null;
        } catch (Exception e) {
            System.err.println("获取库配置时出错: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same lookup as getLinkerLibPathFromConfiguration, but matches the script-file option IDs and
     * returns the option's string list. The first non-empty match wins; an empty list keeps the
     * search going, and null means none was found or an error occurred.
     */
    private String[] getLinkerScriptsFromConfiguration() {
        try {
            IConfiguration config = getConfig();
            ITool linkerTool = config.calculateTargetTool();
            
            if (linkerTool == null) {
                return null;
            }

            IOption[] options = linkerTool.getOptions();
            for (IOption option : options) {
                if(option != null) {
                    String idString = "";
                    if(linkerTool.getName().equals(ARMLinker) || linkerTool.getName().equals(ARMCLinker)) {
                        idString = ARMCLinkerScriptFileID;
                    }else if(linkerTool.getName().equals(ARMCAddLinker)) {
                        idString = ARMCAddLinkerScriptFileID;
                    }else if(linkerTool.getName().equals(RISCVLinker) || linkerTool.getName().equals(RISCVCLinker)) {
                        idString = RISCVCLinkerScriptFileID;
                    }else if(linkerTool.getName().equals(RISCVCAddLinker)) {
                        idString = RISCVCAddLinkerScriptFileID;
                    }

                    if (option.getSuperClass().getId().equals(idString)) {
                        try {
                            String[] LdFilePathList = option.getStringListValue();
                            if (LdFilePathList.length > 0) { 
                                return LdFilePathList;
                            }
                        } catch (BuildException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            return null;
        } catch (Exception e) {
            System.err.println("获取链接器脚本配置时出错: " + e.getMessage());
            return null;
        }
    }

    /**
     * Depth-first walk collecting the project-relative paths of files with extension ld, lds or
     * ldscript (case-sensitive), skipping folders that isGeneratedResource reports. Any exception
     * ends the walk silently and keeps what was already added.
     */
    private void findLinkerScriptsInContainer(IContainer container, Vector<IPath> scripts) {
        try {
            for (IResource resource : container.members()) {
                if (resource.getType() == IResource.FILE) {
                    String ext = resource.getFileExtension();
                    if ("ld".equals(ext) || "lds".equals(ext) || "ldscript".equals(ext)) {
                        scripts.add(resource.getProjectRelativePath());
                    }
                } else if (resource.getType() == IResource.FOLDER) {
                    if (!isGeneratedResource(resource)) {
                        findLinkerScriptsInContainer((IContainer) resource, scripts);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
