/*
 * Produces the -T linker flag for a string-list script option, using only its last non-empty entry
 * (["a.ld","b.ld"] gives "-T b.ld"), and returns an empty string for other value types, an empty
 * list, or a BuildException.
 */
package com.cyralix.mbs;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public class ScriptFileCommandGenerator implements IOptionCommandGenerator
{
    public String generateCommand(IOption option,IVariableSubstitutor macroSubstitutor)
    {
        String Cmd = "";
        
        try
        {
            int valueType = option.getValueType();
            /**该属性获取的是String [] */
            if(valueType == IOption.STRING_LIST) 
            {
                String[] stringListValue = option.getStringListValue();
                
                for(String value : stringListValue)
                {
                    if(value.length() > 0) 
                    {
                        // Each non-empty entry overwrites the command, so only the last one
                        // survives; the value is inserted without quoting or escaping.
                        Cmd = "-T "+value+" ";
                    }
                }
            }
        }
        catch(BuildException BE)
        {
        }
        
        return Cmd.trim();
    }

}
