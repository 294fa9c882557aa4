/*
 * Writes each entry to standard output as one line of month.day time with milliseconds, level
 * text, thread name and message, followed by any stack trace.
 */
package com.fentelor.pta.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleLog extends Log{
	
	public void performLog(int logLevel, Object logInfo, Throwable ex){
		Date now=new Date();
		SimpleDateFormat formatter=new SimpleDateFormat("MM.dd HH:mm:ss.SSS");
		
		String nowStr=formatter.format(now);
		// logLevel indexes the inherited myLevelText array, so it must lie within that array's
		// bounds.
		String levelText=myLevelText[logLevel];
		String threadName=Thread.currentThread().getName();
		
		String info=nowStr+" "+levelText+" "+threadName+":  "+logInfo.toString();
		
		System.out.println(info);
		if(ex!=null){
			ex.printStackTrace(System.out);
		}
	}

}
