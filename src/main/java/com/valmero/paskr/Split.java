/*
 * Splits a string at every character found in delim and returns the pieces between them, keeping
 * empty pieces.
 */
package com.valmero.paskr;

import java.util.Vector;

public class Split {
public static String[] splitclass(String str,String delim)
{
    
    Vector vp = new Vector();
    int i = 0;
    int length= str.length();
    
    // The first pass records the index of each delimiter character.
    while (i < length) { 
        if (delim.indexOf(str.charAt(i)) != -1) { 
            vp.addElement(new Integer(i)); 
        }       
        ++i; 
    } 

    int arrayLength = vp.size(); 
    // n delimiters give n+1 pieces. For example, "a,,b" with "," gives "a", "", "b", and "a,"
    // gives "a", "".
    String[] array = new String[arrayLength + 1]; 
    if (arrayLength == 0) { 
        
        // With no delimiter present, the whole string is the only piece.
        array[0] = str; 
    }else{       
        array[0] = str.substring(0, ((Integer)vp.elementAt(0)).intValue()); 
       
        for(i=1; i<arrayLength; i++){ 
            
            array[i] = str.substring(((Integer)vp.elementAt(i-1)).intValue() + 1, ((Integer)vp.elementAt(i)).intValue()); 
        } 
        
        int lastOffset = ((Integer)vp.elementAt(i-1)).intValue(); 
        if (lastOffset+1 < str.length()){ 
            
            array[i] = str.substring(lastOffset + 1); 
        }else{
        	array[i] = ""; 
        }
    } 


    return array; 
} 
}
