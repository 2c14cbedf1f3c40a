/*
 * Two string helpers: one reads a whole stream into a string and closes it, the other cuts a
 * string to fit a weighted length budget.
 */
package com.evtenor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StringUtil {
	public static String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			// Each line gets a trailing newline, so the output ends with "\n"; an IOException
			// keeps the lines read so far.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	public static String getLimitSubstring(String s,int maxByteLength){    
        int count = 0;    
        int len = s.length();    
        for (int i = 0; i < len; i++) {    
            String temp = s.substring(i, i + 1);    
            try {
                // Characters taking three UTF-8 bytes count as 2, all others as 1; e.g. "ab中" with
                // limit 3 counts 1, 2, 4 and returns "ab".
                if(temp.getBytes("utf-8").length == 3) {    
                    count += 2;    
                }else {    
                    count++;    
                }  
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }    
             
            if(count > maxByteLength) {    
                return s.substring(0,i);    
            }    
        }    
        return s;    
    }
}
