package org.cybergarage.util;

/**
 * Creates and hands out the shared <code>CommonLog</code> instance.
 */
public class LogFactory {
	
	private static final String TAG = "Sennheiser";
    private static CommonLog log;

	/**
	 * Every call shares one instance and resets its tag, so the latest caller's tag applies to all
	 * holders.
	 */
	public static CommonLog createLog() {
    	if(log == null ) {
    		log = new CommonLog();
    	}
    	log.setTag(TAG);

		return log;
	}

	public static CommonLog createLog(String tag) {
    	if(log == null ) {
    		log = new CommonLog();
    	}
    	
    	// Fall back to the default tag when none is given
    	if(tag != null && tag.length() > 0){
        	log.setTag(tag);
    	}else{
        	log.setTag(TAG);
    	}

		return log;
	}
}
