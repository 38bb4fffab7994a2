/*
 * Root-detection checks that cwtdir combines. Each check returns true when it finds a sign: an
 * installed package from a list, getprop values, read-write mounts, output from which, a native
 * check on candidate su paths, or an existing file. The caller supplies every list. cwtdir runs
 * all the checks, with no early exit, and ORs the results. Checks that run a command return false,
 * or no lines, when the command cannot be run. ras returns signature data gathered by
 * RetrieveAppSignature.
 */
package com.wellato;

import android.content.pm.PackageManager;

import com.solvavo.android.KonyMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RF {
	
	/**
	 * Uses RetrieveAppSignature to get the application signatures
	 */
	public Vector<String> ras(String key)
	{
		
		// The vector holds pairs of a signature hash string and the native result string, in that
		// order.
		return new RetrieveAppSignature(KonyMain.getAppContext(), key).getSignature();
		
	}
	
	/**
	 * Runs all checks for Root access; true if any of them detects it
	 */
    public boolean cwtdir(Vector<String> rootAppPkgName, Vector<String> devicePath,
									   Vector<String> whichOutput,
									   Vector<String> rootNativePkgName, Vector<String> suFiles,
									   Vector<String> rootPackages, Vector<String> rootCloakingApk){
	
	// Every check runs even after one has hit, because result is only ever set to true.
	boolean result=false;
	boolean isDevice;
	isDevice = isAnyPackageFromListInstalled(rootAppPkgName);
	if(isDevice){result = true;}
	isDevice = checkForDangerousProps();
	if(isDevice){result = true;}
	isDevice = checkForRWPaths(devicePath);
	if(isDevice){result = true;}
	// Each entry is passed as the argument to which, so a single match sets the result.
	for(String cmd1 : whichOutput){
		if(checkWhichBinary(cmd1)){
			result=true;
		}
	}
	// For each su file name, checkForRootNative appends it to every prefix in rootNativePkgName;
	// for example, the prefix "/system/bin/" plus "su" gives "/system/bin/su".
	for(String suPath : suFiles){
		if(checkForRootNative(rootNativePkgName, suPath)){
			result=true;
		}
	}
	// Here rootCloakingApk supplies the file names and rootPackages supplies the directory
	// prefixes they are appended to.
	for(String rootFile : rootCloakingApk){
		if(checkForBinary(rootPackages, rootFile)){
			result=true;
		}
	}
	return result;

    }
	
	/**
	 * isAnyPackageFromListInstalled method checks whether any package
	 * from the given list is installed on the device
	 */
	public boolean isAnyPackageFromListInstalled(Vector<String> rootAppPackageName) {
	    boolean result = false;
		PackageManager pm = KonyMain.getAppContext().getPackageManager();
		
	    for (String packageName : rootAppPackageName) {
	        try {
	            // Check if package exists for the given packageName.
	            pm.getPackageInfo(packageName, 0);
	            // Reaching this line means getPackageInfo did not throw, so the package is
	            // installed. The loop still continues through the rest of the list.
	            result = true;
	        } catch (PackageManager.NameNotFoundException e) {
	            // Do nothing.
	        }
	    }
	    return result;
	}
	
	/**
	 * public method which checks system properties for debuggable or insecure values
	 */
	public boolean checkForDangerousProps(){
		
		// Maps each property name to the value that counts as a hit.
		final Map<String, String> dangerousProps = new HashMap<String, String>();
	       dangerousProps.put("ro.debuggable", "1");
	       dangerousProps.put("ro.secure", "0");
	       
	       String[] lines = propsReader();
	       boolean result=false;

	       for (String line : lines) {
	           for (String key : dangerousProps.keySet()) {
	               if (line.contains(key)) {
	                   final String badValue = dangerousProps.get(key);
	                   // getprop prints lines such as "[ro.secure]: [0]". That line contains the
	                   // key and "[0]", so it is a hit.
	                   if (line.contains("[" + badValue + "]")) {
	                   result=true;
	                   // This leaves only the inner key loop. The outer loop still scans the
	                   // remaining lines.
	                   break;
	                	   }
	               	   }
	           		}
	       		}
		return result;
		
	}
	
	private String[] propsReader() {
	    InputStream inputstream = null;
	    Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop");
			inputstream = process.getInputStream();
			} catch (IOException e) {
	    	e.printStackTrace();
				}
	    
	    // If there's no getprop executable, there are no properties.
	    if (inputstream == null) return new String[0];
	    String propval="";
	    try {
	    	// The "\\A" delimiter makes Scanner return the whole stream as one token. Empty output
	    	// throws NoSuchElementException, leaving propval as "", which splits into one empty
	    	// line.
	    	propval = new java.util.Scanner(inputstream).useDelimiter("\\A").next();
	    } catch (java.util.NoSuchElementException e) {}
	    // Ending the process closes its streams.
	    process.destroy();
	    return propval.split("\n");
	}
	
	public boolean checkForRWPaths(Vector<String> testPath){
	    // Run the system mount and get the result.
	    String[] lines = mountReader();
	    boolean result=false;

	    for (String line : lines) {
	    	// A mount line such as "rootfs / rootfs ro,seclabel 0 0" splits so that args[1] is "/"
	    	// (the mount point) and args[3] is "ro,seclabel" (the options).
	    	String[] args = line.split(" ");
	    	// If we don't have enough options per line, skip this.
	    	if (args.length < 4) {
	
	    		continue;
	    	}
	    	String mountPoint = args[1];
	    	String mountOptions = args[3];
	    	
	    	for (String pathToCheck : testPath) {
	    		// Check if mount point matches current path and check it's access level. If rw, flag it.
	    		if (mountPoint.equalsIgnoreCase(pathToCheck)) {
	    			// Options are compared as whole comma-separated tokens, so only an exact "rw"
	    			// entry (ignoring case) flags the path.
	    			for (String option : mountOptions.split(",")) {
	    				if (option.equalsIgnoreCase("rw")) {
	    					result=true;
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
	    return result;
	}
	
	private String[] mountReader() {
	    InputStream inputstream = null;
	    Process process = null;
		try {
			process = Runtime.getRuntime().exec("mount");
			inputstream = process.getInputStream();
			} catch (IOException e) {
	    	e.printStackTrace();
				}
	    
	    // If there's no mount executable, there are no mounts.
	    if (inputstream == null) return new String[0];
	    
	    String propval="";
	    
	    try {
	    	// The whole output is read as one token. An empty stream leaves propval as "", which
	    	// gives one empty line, and the args length check then skips it.
	    	propval = new java.util.Scanner(inputstream).useDelimiter("\\A").next();
	    } catch (java.util.NoSuchElementException e) {
	    	e.printStackTrace();
	    		}
	    // Ending the process closes its streams.
	    process.destroy();
	    return propval.split("\n");
	}
	
	public boolean checkWhichBinary(String cmdParam) {
	    
		Process process = null;
	    try {
	    	// which is called by its fixed path, with the name passed as a separate argument
	    	// rather than through a shell.
	    	process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", cmdParam });
	    	BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    	// Any line of output means which found the command.
	    	if (in.readLine() != null) return true;
	    	return false;
	    } catch (Throwable t) {
		    // Any failure, including a missing which binary, counts as not found.
		    return false;
	    } finally {
	    	if (process != null) process.destroy();
		    }
	}
	
	public boolean checkForRootNative(Vector<String> rootNativePackages, String fileName) {
	    boolean result = false;
	    // Builds one candidate path per prefix, in prefix order, and hands all of them to the
	    // native check at once.
	    String[] pairSuPath= new String[rootNativePackages.size()];
	    String suPath="";
	    for(int i=0 ; i < pairSuPath.length;i++){
	    	suPath = rootNativePackages.get(i)+fileName;
	    	pairSuPath[i]=suPath;
	    	}
	    	RCN nRootCheck = new RCN();
	    	nRootCheck.sldm(false);
	    	int roorRes = nRootCheck.cfr(pairSuPath);

	    	// Only a positive native result counts as a hit. Zero or a negative value does not.
	    	if (roorRes > 0) {
	    		result = true;
	    		}
	    	return result;
	}
	
	public boolean checkForBinary(Vector<String> rootPackages, String fileName) {
	    	boolean result = false;
	    
	    	for (String path : rootPackages) {
	    		// The name is appended by plain string concatenation, so each prefix must already
	    		// end with a path separator.
	    		path += fileName;
	    		File f = new File(path);
	    		boolean fileExists = f.exists();
			
	    		// Once a file has been found the result stays true, but every remaining path is
	    		// still checked.
	    		result = result || fileExists;
	    		}
	    	return result;
	}
	
}
