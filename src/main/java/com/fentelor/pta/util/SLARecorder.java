/*
 * Abstract timing recorder whose concrete class is chosen at run time by name. getInstance loads
 * the class named in a shared static field, and setSLARecorderImpl changes that name for all later
 * calls.
 */
package com.fentelor.pta.util;

public abstract class SLARecorder {
	private static Log log = Log.getInstance("com.fentelor.pta.util.SLARecorder");
	//the default sla recorder
	
	private static String slaRecorderClass="com.fentelor.pta.util.DumySLARecorder";

	protected SLARecorder(){}

	public abstract void start();
	public abstract void stop();

	public abstract void start_extern_com_mthread();
	public abstract void start_extern_com_sthread();
	public abstract void stop_extern_com_mthread();
	public abstract void stop_extern_com_sthread();
	public abstract void accumulate_extern_com_mthread(String ctx);
	public abstract void accumulate_extern_com_sthread();
	//set SLA recorder implementation.
	public static void setSLARecorderImpl(String slaRecorderClass){
		SLARecorder.slaRecorderClass=slaRecorderClass;
	}
	
	public static SLARecorder getInstance(String moduleName){
		SLARecorder recorder=null;
		try{
			// Each call builds a new instance through the no-argument constructor. Any failure,
			// such as an unknown name or a class that is not an SLARecorder, is logged and gives
			// null, so callers must check the result.
			recorder=(SLARecorder)Class.forName(slaRecorderClass).newInstance();
		}catch(Exception ex){
			log.error("error creating SLARecorder: "+slaRecorderClass,ex);
			
		}
		
		return recorder;
	}
	
	public abstract void adjustDelta();
	public abstract void recordSLA(String stage);
}
