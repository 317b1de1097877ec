/*
 * Holds an audio file path with a display name, a priority and a ready flag. The name is fixed at
 * construction, and callers set priority and readiness later.
 */
package com.netease.ntunisdk.ngplugin.common;

public class AudioResource {

    private String path;
    private String name;
    private Integer priority;
    private boolean ready=false;

    public AudioResource(String path){
        this.path=path;
        String[] s=path.split("/");
        // Keeps the last slash-separated segment and removes every ".mp3" and ".wav" in it, so
        // "sfx/click.mp3" gives "click".
        name=s[s.length-1].replace(".mp3","").replace(".wav","");
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }
    public boolean isReady() {
        return ready;
    }
    public void setPriority(Integer priority) {
        this.priority = priority;
    }
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
