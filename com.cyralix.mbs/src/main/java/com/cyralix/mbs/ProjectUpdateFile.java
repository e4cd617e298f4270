/*
 * Static helpers for a project's linker scripts: read the script list from the active
 * configuration's linker tools, take a file name from its first entry, search a directory tree for
 * a file by name, and write a script from a template. The template step replaces memory-region
 * placeholders with values from project preferences and from the MCU selected in GlobalSelectInfo.
 * The methods share no state and can be called in any order.
 */
package com.cyralix.mbs;

import com.cyralix.utils.ProjectUtils;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.mcuxmlinfo.LDParaInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public class ProjectUpdateFile {

    /**
     * Looks at the active configuration's tools whose superclass ID is TOOL_LINKER_ID and returns
     * the first non-empty list from their script-file option. Returns null when the configuration,
     * toolchain, tools or option are missing, or every list is empty.
     */
    public static String[] getLdFileListFormProjectConfig(IProject project,String TOOL_LINKER_ID,String TOOLID_GENERAL_SCRIPTFILE) {
        String[] LdFileList = null;

        IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
        if(cfg!=null)
        {
            IToolChain toolchain = cfg.getToolChain();
            if(toolchain!=null)
            {
                ITool[] linkerTools = toolchain.getToolsBySuperClassId(TOOL_LINKER_ID);
                if(linkerTools!=null)
                {
                    for(ITool tool : linkerTools)
                    {
                        IOption option = tool.getOptionBySuperClassId(TOOLID_GENERAL_SCRIPTFILE);
                        if(option!=null)
                        {
                            try {
                                String[] LdFilePathList = option.getStringListValue();
                                if (LdFilePathList.length > 0)
                                    return LdFilePathList;
                            } catch (BuildException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return LdFileList;
    }

    /**
     * Only the first entry is used; the loop always breaks on its first pass. With backslashes
     * turned into slashes, the text after the last slash is kept, minus two trailing characters if
     * it ends in }" and minus one otherwise. Example: "../ld/gd32.ld" gives gd32.ld.
     */
    public static String getFirstLdFileNameFromLdList(String[] LdFileList) {
        String LdFileName = "";
        if(LdFileList!=null && LdFileList.length>0)
        {
            for(int i=0; i<LdFileList.length; i++)
            {
                LdFileName = LdFileList[0];
                LdFileName = LdFileName.replace("\\", "/");
                int beginIndex=0;
                beginIndex=LdFileName.lastIndexOf("/");
                // With no slash, or a slash only at index 0, the entry is returned with only the
                // slash conversion applied; a null or empty list returns "".
                if(beginIndex>0)
                {
                    if(LdFileName.endsWith("}\""))
                        LdFileName=LdFileName.substring(beginIndex+1, LdFileName.length()-2);
                    else
                        LdFileName=LdFileName.substring(beginIndex+1, LdFileName.length()-1);
                }

                break;
            }
        }

        return LdFileName;
    }

    /**
     * Recursive depth-first search in listFiles order, which File does not define. Returns the
     * absolute path of the first file whose name equals ldFileName exactly, and "" when the
     * directory is missing, cannot be listed, or holds no match.
     */
    public static String parseLdFilePath(String projectPath, String ldFileName) {
        String ret="";
        
        File dir = new File(projectPath);
        if (!dir.exists()) {
            System.out.println("路径不存在:" + projectPath);
            return "";
        }
        
        File[] files = dir.listFiles();
        if (files == null) {
            return "";
        }
        
        for (File f : files) {
            if (f.isDirectory()) {
                String dirPath = f.getAbsolutePath();
                ret=parseLdFilePath(dirPath,ldFileName);
                if(ret!="")
                    break;
            }
            else if(f.isFile())
            {
                String filePath = f.getAbsolutePath();
                String fileName = f.getName();
                if(fileName.equals(ldFileName))
                {
                    ret=filePath;
                    break;
                }
            }
        }
        
        return ret;
    }

    /**
     * Copies the template at the source path to the target path, substituting placeholders line by
     * line. Returns false if the source path is empty or reading or writing fails, true after the
     * target has been fully written.
     */
    public static boolean updateLinkFile(IProject project, EclipsePreferences projPreferences) {
        String SourcePath = projPreferences.getLinkFileSrcPath (project);
        String TargetPath = projPreferences.getLinkFileTargetPath(project);
        String flashOrigin = projPreferences.getLinkFileFlashOrigin(project);
        String flashLength = projPreferences.getLinkFileFlashlength(project);
        String envmOrigin = projPreferences.getLinkFileEnvmOrigin(project);
        String envmLength = projPreferences.getLinkFileEnvmlength(project);
        String ramOrigin = projPreferences.getLinkFileRamOrigin(project);
        String ramLength = projPreferences.getLinkFileRamLength(project);
        LinkedHashMap<String, LDParaInfo> LDParas = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMcuObj().getLDParas();


        String content="";
        if(SourcePath.equals(""))
            return false;

        File file = new File(TargetPath);

        //读取文件的每一行
        String tempLineStr = null;
        //创建文件输入流，读取原来的文件
        try (BufferedReader read = new BufferedReader(new FileReader(SourcePath))) {
            while((tempLineStr = read.readLine()) != null) {
                // Only lines containing $( are substituted: first the six fixed placeholders, then
                // $(<id>Origin) and $(<id>Length) for each MCU parameter entry. Example: ORIGIN =
                // $(flashOrigin) with a flash origin of 0x08000000 gives ORIGIN = 0x08000000.
                if(tempLineStr.indexOf("$(")>=0) {
                    tempLineStr = tempLineStr.replace("$(envmOrigin)", envmOrigin);
                    tempLineStr = tempLineStr.replace("$(envmLength)", envmLength);
                    tempLineStr = tempLineStr.replace("$(flashOrigin)", flashOrigin);
                    tempLineStr = tempLineStr.replace("$(flashLength)", flashLength);
                    tempLineStr = tempLineStr.replace("$(ramOrigin)", ramOrigin);
                    tempLineStr = tempLineStr.replace("$(ramLength)", ramLength);

                    if(LDParas!=null && LDParas.size()>0) {
                        Set<String> keySet = LDParas.keySet();
                        for (String LDParaID : keySet) {            
                            tempLineStr = tempLineStr.replace("$("+LDParaID+"Origin)", LDParas.get(LDParaID).getOrigin());
                            tempLineStr = tempLineStr.replace("$("+LDParaID+"Length)", LDParas.get(LDParaID).getSize());
                        }
                    }
                }
                // Every line is written back ending in \n, whatever line ending the template used.
                content += tempLineStr+"\n";
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 创建文件输出流，更新文件
        try (FileWriter fw = new FileWriter(file.getAbsolutePath());
            BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(content);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        return true;
    }

}
