/*
 * Counts occurrences per name and decides when a threshold is passed, doubling the threshold each
 * time it is. One shared, synchronized instance holds MachineData, three parallel lists that keep
 * each entry at the same index. findDataIndex maps a name to its index, or to the entry count when
 * the name is absent. ProcessState adds, increments or removes entries; CheckDecide returns true
 * for unknown names or a passed threshold and otherwise counts up. Writes go through a four-slot
 * Object array that setMachineData unpacks.
 */
package com.calvotor.vtc;

import com.calvotor.ari.LogMes;

import java.util.ArrayList;

public class TimeCountingMachine implements TCMachineInterface{
	
	/**
	 * Slot positions in the Object array that setMachineData unpacks; ARRAY_SIZE is its required
	 * length.
	 */
	private final int INDEX_POS = 0;
	private final int ID_POS = 1;
	private final int COUNTING_TIME_INDEX = 2;
	private final int MAX_SIZE_INDEX = 3;
	private final int ARRAY_SIZE = 4;
	
	/**
	 * Starting threshold for a new entry; each passed decision doubles it, 10 to 20 to 40.
	 */
	private final int CRITICAL_COUNTING_SIZE = 10;
	
	
	static private TimeCountingMachine timeCountingMachine = null;
	
	
	private MachineData data = null;
	
	private TimeCountingMachine()
	{
		data = new MachineData();
	}	
	
	public synchronized static TimeCountingMachine getInstance()
	{
		if (timeCountingMachine == null){
			timeCountingMachine = new TimeCountingMachine();
		}
		
		return timeCountingMachine;
	}

	/**
	 * Arrays of other lengths are ignored. Each setter overwrites at the index, or appends when
	 * the index equals the list size, which adds a new entry to all three lists together.
	 */
	private void setMachineData(Object[] objArray) 
	{
		if (objArray.length == ARRAY_SIZE) 
		{
			data.setId((Integer)objArray[INDEX_POS], (String)objArray[ID_POS]);
			data.setCountingTimes((Integer)objArray[INDEX_POS], (Integer)objArray[COUNTING_TIME_INDEX]);
			data.setMaxSize((Integer)objArray[INDEX_POS], (Integer)objArray[MAX_SIZE_INDEX]);
		}	
	}
	
	/**
	 * Linear search for the first matching name. When none matches it returns getCount(), e.g. 3
	 * for three entries, which callers use both as the not-found test and as the append index.
	 */
	private int findDataIndex(String name) 
	{
		int iRetVal = 0;
		boolean check = true;
		
		while(iRetVal < data.getCount() && check)
		{
			if (data.getId(iRetVal).equals(name))
				check = false;
			else
				iRetVal++;
			
		}
		
		return iRetVal;
	}
	
	@Override
	public synchronized void ProcessState(String timeCountingName, boolean bBack) 
	{
		// An unknown name gets a new entry with count 1 even when bBack is true; only an existing
		// entry is removed.
		int iIndex = findDataIndex(timeCountingName);
				
		if (iIndex < data.getCount()) 
		{
			if (bBack) 
			{
				data.remove(iIndex);
			}
			else 
			{
				Object[] objArray = new Object[ARRAY_SIZE];
				objArray[INDEX_POS] = iIndex;
				objArray[ID_POS] = timeCountingName;
				objArray[COUNTING_TIME_INDEX] = data.getCountingTime(iIndex) + 1;
				objArray[MAX_SIZE_INDEX] = data.getMaxSize(iIndex);
				setMachineData(objArray);
			}
		}
		else 
		{			
			Object[] objArray = new Object[ARRAY_SIZE];
			objArray[INDEX_POS] = iIndex;
			objArray[ID_POS] = timeCountingName;
			objArray[COUNTING_TIME_INDEX] = 1;
			objArray[MAX_SIZE_INDEX] = CRITICAL_COUNTING_SIZE;
			setMachineData(objArray);
		}
	}	
	
	@Override
	public synchronized boolean CheckDecide(String timeCountingName) 
	{
		int iIndex = findDataIndex(timeCountingName);
		if (iIndex < data.getCount()) 
		{
			LogMes.i("SEGA_DEBUG", "Counting Time! " + data.getCountingTime(iIndex) + " " + data.getMaxSize(iIndex));
			// With count 1 and threshold 10, calls at counts 1 to 10 return false and count up; at
			// 11 it returns true with threshold 20, and the next true comes at 21.
			if (data.getCountingTime(iIndex) > data.getMaxSize(iIndex)) 
			{
				// Threshold passed: allow it and double the next threshold
				Object[] objArray = new Object[ARRAY_SIZE];
				objArray[INDEX_POS] = iIndex;
				objArray[ID_POS] = timeCountingName;
				objArray[COUNTING_TIME_INDEX] = data.getCountingTime(iIndex);
				objArray[MAX_SIZE_INDEX] = data.getMaxSize(iIndex) * 2;
				setMachineData(objArray);
				return true;
			}
			else 
			{
				data.setCountingTimes(iIndex, data.getCountingTime(iIndex) + 1);
			}
		}
		else 
		{
			// Unknown names are allowed without creating an entry.
			return true;
		}

		return false;
	}
	
	@Override
	public synchronized void ClearData() 
	{		
		data.ClearData();	
	}
	
	private class MachineData
	{
		ArrayList<String> mIds = null;
		ArrayList<Integer> mCountingTimes = null;
		ArrayList<Integer> mMaxSizes = null;
		
		int counting = 0;
		
		public MachineData() 
		{
			mIds = new ArrayList<String>();
			mCountingTimes = new ArrayList<Integer>();
			mMaxSizes = new ArrayList<Integer>();			
		}
		
		public int getCount(){
			return mIds.size();
		}
		
		public String getId(int index)
		{
			return mIds.get(index);		
		}
		
		public void setId(int index, String id)
		{
			if(index < mIds.size()){
				mIds.set(index, id);
			}
			else{
				mIds.add(id);
			}
		}
		
		public int getCountingTime(int index)
		{
			return mCountingTimes.get(index);
		}
		
		public int getMaxSize(int index)
		{
			return mMaxSizes.get(index);
		}
		
		
		public void setCountingTimes(int index, int count)
		{
			if(index < mCountingTimes.size())
				mCountingTimes.set(index, count);
			else
				mCountingTimes.add(count);				
		}

		public void setMaxSize(int index, int maxSize)
		{
			if(index < mMaxSizes.size())
				mMaxSizes.set(index, maxSize);
			else
				mMaxSizes.add(maxSize);
		}
		
		void ClearData()
		{
			mIds.clear();
			mCountingTimes.clear();
			mMaxSizes.clear();
			
			counting = 0;
		}
		
		/**
		 * remove(int) here removes by position, so the Integer lists lose the entry's slot rather
		 * than a matching value.
		 */
		void remove(int index)
		{
			mIds.remove(index);
			mCountingTimes.remove(index);
			mMaxSizes.remove(index);
		}
	}
}
