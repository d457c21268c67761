/*
 * Keeps locators by name and decides which one is enabled. setCurrentLocator first disables every
 * registered locator other than the target, compared by reference. It then enables and records the
 * target only if it is registered, so an unregistered or null target leaves every locator disabled
 * and current unchanged. finalize stops and tears down each locator and empties the map.
 */
package com.velsanix.location.locator;

import com.autonavi.indoor.location.ILocator;

import java.util.HashMap;

public class LocatorManager {

	HashMap<String,ILocator> locators;
	ILocator current = null;
	
	public LocatorManager(){
		locators = new HashMap<String,ILocator>();
	}
	public ILocator getCurrentLocator() {
		return current;
	}
	
	public void setCurrentLocator(ILocator mCurrent) {
		for(ILocator m:locators.values()){
			if(m != mCurrent){
				m.setEnable(false);
			}
		}
		for(ILocator m:locators.values()){
			if(m == mCurrent){
				mCurrent.setEnable(true);
				this.current = mCurrent;
				break;
			}
		}

	}
	
	public void removeLocator(String name){
		locators.remove(name);
	}
	
	public void addLocator(String name, ILocator locator){
		locators.put(name, locator);
	}
	
	public ILocator getLocator(String name){
		if(locators.containsKey(name)){
			return locators.get(name);
		}else{
			return null;
		}
	}

	@Override
	public void finalize(){
		for(String key:locators.keySet()){
			ILocator onlineLocator= locators.get(key);
			if(onlineLocator!=null){
				onlineLocator.stop();
				onlineLocator.fini();
			}
		}
		current = null;
		locators.clear();
	}
}
