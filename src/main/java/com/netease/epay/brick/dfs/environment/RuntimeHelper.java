/*
 * Runs an environment check through a lazily created singleton and keeps the findings as a JSON
 * object with keys r0 to r3. register() must run before getRuntimeInfo(), which otherwise returns
 * null.
 */
package com.netease.epay.brick.dfs.environment;

import com.netease.epay.brick.dfs.DFSLog;
import com.netease.epay.brick.seclib.EnvInfo;
import com.netease.epay.brick.seclib.Reh;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeHelper {

    /**
     * Class-loading holder idiom: the instance is created on first use of Holder, and the JVM
     * makes that creation thread-safe.
     */
    private static class Holder {

        static final RuntimeHelper INSTANCE = new RuntimeHelper();
    }

    private String[] keywords = new String[]{"netease", "substrate"};

    private static String ROOT = "root";
    private static String SIMULATOR = "simulator";
    private static String DEBUG = "debug";
    private static String VIRTUAL = "virtual";
    private static String HOOK = "hook";


    private JSONObject envObj;

    public static void register() {
        Holder.INSTANCE.check();
    }


    public static JSONObject getRuntimeInfo(){
       return Holder.INSTANCE.envObj;
    }

    public void check(){
        if(envObj == null) envObj = new JSONObject();
        Reh reh = Reh.getReh();
        List<EnvInfo> envInfos = null;
        if(reh != null){
            // the library inspects the stack trace of this exception
            try{
                // The exception exists only to carry the current call stack, and nothing
                // propagates out of this block.
                throw new Exception("for runtime info");
            }
            catch (Exception e){
                envInfos = reh.getEnvInfos(e, keywords);
            }
        }

        if(envInfos != null){
            for(EnvInfo envInfo: envInfos) {
                try {
                    // Types other than root, simulator, debug and hook are ignored. A repeated
                    // type, or a second check() call, overwrites the earlier flag in the same
                    // object.
                    if(ROOT.equals(envInfo.type)){
                        envObj.put("r0", envInfo.falg);
                    }else if(SIMULATOR.equals(envInfo.type)){
                        envObj.put("r1", envInfo.falg);
                    }else if(DEBUG.equals(envInfo.type)){
                        envObj.put("r2", envInfo.falg);
                    }else if(HOOK.equals(envInfo.type)){
                        envObj.put("r3", envInfo.falg);
                    }
                }catch (JSONException e){
                    DFSLog.print(e);
                }
            }
            DFSLog.print("Get runtime info:"+envObj.toString());
        }
    }

}
