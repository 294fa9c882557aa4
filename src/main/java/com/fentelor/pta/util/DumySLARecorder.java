package com.fentelor.pta.util;

/**
 * This class is for reducing the performance impact caused by implementing realtime SLA tracking.
 *  It provides empty method implementations so the overhead of calling a subset of the methods
 *  in the SuperClass SLARecorder class is minimal.
 */
public class DumySLARecorder extends SLARecorder {
   /**
    * Every override returns at once, so using this recorder records no timing at all.
    */
   public void start() { return; }
   public void stop() { return; }
   public void start_extern_com_mthread() { return; }
   public void start_extern_com_sthread() { return; }
   public void stop_extern_com_mthread() { return; }
   public void stop_extern_com_sthread() { return; }
   public void accumulate_extern_com_mthread(String op_package ) { return; }
   public void accumulate_extern_com_sthread() { return; }
   public void adjustDelta() { return; }
   public void recordSLA(String data) { return; }

}
