/*
 * Routes APM work messages, run on the handler's looper, to the operation each one targets,
 * choosing the action by message.what. Most codes carry an Object[] whose element 0 is the
 * ApmOperation, and the array is handed to that operation's matching method. Code 13 carries a
 * KonyAPMEvent instead. Code 14 builds a crash report payload and posts it back through
 * ApmDispatcher under codes 3 and 15, which this switch also handles. A pending report therefore
 * goes from reportEvent on the operation to KonyAPMCrashReporter.onCrashReported.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/** Passes APM messages on to the operation they target. */
final class ApmMessageHandler extends Handler
{
    ApmMessageHandler(ApmDispatcher apmDispatcher)
    {
        
    }
    
    @Override
    public final void handleMessage(Message message) 
    {
        // A message whose what has no case here falls through the switch and is dropped without
        // any effect.
        switch (message.what) 
        {
            case 13:
                // Code 13 is the only code whose obj is an event rather than an Object[]; an event
                // with a null target is silently dropped.
                final KonyAPMEvent eventObj = (KonyAPMEvent) message.obj;
                if (eventObj.target != null) 
                {
                    ((ApmOperation)eventObj.target).handleEvent(eventObj);
                }
                break;

            case 0:
                // For the array codes, element 0 must be an ApmOperation or the cast throws; the
                // whole array, target included, is passed on.
                final Object[] args = (Object[]) message.obj;
                ((ApmOperation)args[0]).onMessage0(args);
                break;

            case 14:
                final Object[] operationArgs = (Object[]) message.obj;
                final ApmOperation operation =
                    (ApmOperation) operationArgs[0];
                
                // Code 14 posts nothing when getCrashReport returns null, so the dispatcher sees
                // no follow-up codes for that message.
                final CrashReport crashReport =
                    KonyAPMCrashReporter.getCrashReport();
                
                if (null != crashReport) 
                {
                    // target, request type, app id, form id, two unset slots, crash details
                    final Object[] resArr = 
                        new Object[7];
                    
                    resArr[0] = operation;
                    resArr[1] = "Crash";
                    resArr[2] = crashReport.appId;
                    resArr[3] = crashReport.formId;
                    resArr[4] = LuaNil.nil;
                    resArr[5] = LuaNil.nil;
                    
                    try
                    {
                        // Each optional field is added only when it differs from its sentinel, -1
                        // for numbers and null for references; for example errCode 42 with errLine
                        // -1 yields an "errcode" key of 42 and no "errline" key.
                        final JSONObject jObj = new JSONObject();
                        
                        if (crashReport.errCode != -1)
                        {
                            jObj.put("errcode", crashReport.errCode);
                        }
                        
                        if (crashReport.errMsg != null)
                        {
                            jObj.put("errmsg", crashReport.errMsg);
                        }
                        
                        if (crashReport.errLine != -1)
                        {
                            jObj.put("errline", crashReport.errLine);
                        }
                        
                        if (crashReport.stackTrace != null)
                        {
                            jObj.put("errstacktrace", crashReport.stackTrace);
                        }
                        
                        if (crashReport.errCrashReport != null)
                        {
                            jObj.put("errcrashreport", crashReport.errCrashReport);
                        }
                        
                        if (crashReport.sessionId != null)
                        {
                            jObj.put("sessionid", crashReport.sessionId);
                        }
                        
                        // The doubles are compared exactly against -1.0, so a reading of exactly
                        // -1.0 is treated the same as an absent one.
                        if (crashReport.cpu != -1.0)
                        {
                            jObj.put("cpu", crashReport.cpu);
                        }
                        
                        if (crashReport.ramUsed != -1.0)
                        {
                            jObj.put("ramused", crashReport.ramUsed);
                        }
                        
                        if (crashReport.diskMemFree != -1.0)
                        {
                            jObj.put("diskmemfree", crashReport.diskMemFree);
                        }
                        
                        if (crashReport.diskMemTotal != -1.0)
                        {
                            jObj.put("diskmemtot", crashReport.diskMemTotal);
                        }
                        
                        if (crashReport.chargeLevel != -1.0)
                        {
                            jObj.put("chargelevel", crashReport.chargeLevel);
                        }
                        
                        if (crashReport.networkType != null)
                        {
                            jObj.put("networktype", crashReport.networkType);
                        }
                        
                        //Plugin version
                        InputStream is;
                        // Plugin versions come from pluginversions.properties in the app assets; a
                        // failure to open or load it skips both plugin keys, while a failure in
                        // close keeps pluginverplat but loses pluginveride.
                        try 
                        {
                            is = KonyMain.getAppContext().getAssets().open("pluginversions.properties");
                            Properties properties = new Properties();
                            properties.load(is);
                            String value = null;
                            String targetBuild = properties.getProperty("TargetBuild");
    						// TargetBuild "Mobile" (any case) picks Android and "Tablet" picks
    						// Tablet_Android, while any other value leaves value null; with no
    						// TargetBuild, Android wins over Tablet_Android. Example:
    						// TargetBuild=tablet and Tablet_Android=2.1 give pluginverplat 2.1.
    						if(targetBuild!=null)
    					       {
    						    if(targetBuild.equalsIgnoreCase("Mobile"))
    							{
    								value = properties.getProperty("Android");
    							}
    						   else if(targetBuild.equalsIgnoreCase("Tablet"))
    							{
    								value = properties.getProperty("Tablet_Android");
    							}
    							}
    						else if (properties.containsKey("Android"))
    						{
    							value = properties.getProperty("Android");
    						}
    						else if(properties.containsKey("Tablet_Android"))
    						{
    							value = properties.getProperty("Tablet_Android");
    						}	
    						jObj.put("pluginverplat", value);
                            
                            JSONObject jsonObject = new JSONObject();
                            Set<Object> keys = properties.keySet();
                            for(Object object:keys)
                            { 
								// The three keys already used to pick the platform version are
								// left out, so only the remaining plugin entries are collected.
								if (!object.equals("Android") && !object.equals("Tablet_Android") && !object.equals("TargetBuild"))
								{
									String key = object.toString();
									jsonObject.put(key, properties.getProperty(key));
								}			
                             }
                            
                            is.close();
                            // The collected entries are stored as a JSON string, not as a nested
                            // object, so readers must parse pluginveride a second time.
                            jObj.put("pluginveride", jsonObject.toString());
                        } 
                        
                        catch (IOException e) 
                        {
                            // plugin versions are left out when the properties file cannot be read
                        }
                           
                        // Slot 6 gets the JSON text only after every put has succeeded.
                        resArr[6] = jObj.toString();
                    }
                    catch (Exception e)
                    {
                        // Any exception while building, such as a JSONException from a non-finite
                        // double in put, leaves slot 6 as LuaNil.nil, yet the report is still
                        // posted below.
                        resArr[6] = LuaNil.nil;
                    }
                    
                    // The same array object is posted twice: code 3 reaches reportEvent on the
                    // operation, and code 15 then reaches onCrashReported.
                    ApmDispatcher.post(3, resArr);
                    ApmDispatcher.post(15, resArr);
                }

                break;

            case 2:
                final Object[] args2 = (Object[]) message.obj;
                ((ApmOperation)args2[0]).onMessage2(args2);
                break;
                
            case 3:
                final Object[] args3 = (Object[]) message.obj;
                ((ApmOperation)args3[0]).reportEvent(args3);
                break;

            case 4:
                final Object[] args4 = (Object[]) message.obj;
                ((ApmOperation)args4[0]).onMessage4(args4);
                break;

            case 11:
                // Codes 11 and 6 use the array only to find the target; nothing else in it is
                // passed on.
                final Object[] args5 = (Object[]) message.obj;
                ((ApmOperation)args5[0]).onMessage11();
                break;
                
            case 6:
                final Object[] args6 = (Object[]) message.obj;
                ((ApmOperation)args6[0]).onMessage6();
                break;
                
            case 7:
                final Object[] args7 = (Object[]) message.obj;
                ((ApmOperation)args7[0]).onMessage7(args7);
                break;
                
            case 12:
                final Object[] args8 = (Object[]) message.obj;
                ((ApmOperation)args8[0]).onMessage12(args8);
                break;
                
            case 1:
                final Object[] args9 = (Object[]) message.obj;
                ((ApmOperation)args9[0]).onMessage1(args9);
                break;
                
            case 8:
                final Object[] arguments = (Object[]) message.obj;
                ((ApmOperation)arguments[0]).onMessage8(arguments);
                break;
                
            case 15:
               // Code 15 ignores message.obj entirely.
               KonyAPMCrashReporter.onCrashReported();
                break;
                
            case 9:
                final Object[] callParams = (Object[]) message.obj;
                ((ApmOperation)callParams[0]).onMessage9(callParams);
                break;
                
            case 16:
                ((ApmOperation)((Object[])message.obj)[0]).onMessage16((Object[])message.obj);
                break;
        }
    }
}
