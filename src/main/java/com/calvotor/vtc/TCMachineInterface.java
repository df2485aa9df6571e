/*
 * Declares the operations for counting, deciding on and clearing named counters.
 */
package com.calvotor.vtc;

interface TCMachineInterface {

	public abstract void ProcessState(String id, boolean bBack);

	public abstract boolean CheckDecide(String id);

	public abstract void ClearData();

}
