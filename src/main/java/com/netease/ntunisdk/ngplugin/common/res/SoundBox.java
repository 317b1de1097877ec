/*
 * Plays a skin's short sounds through one SoundPool. The pool is built once by init, and
 * loadSounds fills it from a package's assets. playSound then looks sounds up by number. Each
 * AudioResource carries its number in its priority, and the pool's load-complete listener sets its
 * ready state. The loaded map ties pool ids to resources, and the listener and playSound share it.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.common.AudioResource;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in's sounds: the files under "sounds/" in the assets that the skin gives (mp3 or wav, in name order);
 * sound n is the n-th of them, from 1.
 */
public class SoundBox {
    private static final String DIR = "sounds";
    private SoundPool soundPool;
    private final List<AudioResource> sounds = new ArrayList<>();
    /** Sound pool id to its resource. */
    private final Map<Integer, AudioResource> loaded = new ConcurrentHashMap<>();
    private float volume = 1f;

    public void init(Context context) {
        if (soundPool == null) {
            // At most four sounds play at once, with game usage attributes.
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            // Loading is asynchronous, so the listener marks a sound ready later. Status 0 means
            // it loaded; any other status leaves the sound not ready.
            soundPool.setOnLoadCompleteListener((pool, id, status) -> {
                AudioResource sound = loaded.get(id);
                if (sound != null) {
                    sound.setReady(status == 0);
                }
            });
        }
    }

    /** Replaces the sounds with those of the assets. */
    public void loadSounds(AssetManager assets) {
        // Before init, or without assets, the current sounds are kept unchanged.
        if (soundPool == null || assets == null) {
            return;
        }
        // Unloads the old pool entries first, so sounds from a previous skin don't stay in the
        // pool.
        for (Integer id : loaded.keySet()) {
            soundPool.unload(id);
        }
        loaded.clear();
        sounds.clear();
        try {
            String[] files = assets.list(DIR);
            // Sorting by name makes the numbering stable.
            Arrays.sort(files);
            for (String file : files) {
                if (file.endsWith(".mp3") || file.endsWith(".wav")) {
                    AudioResource sound = new AudioResource(DIR + "/" + file);
                    // The priority holds the sound's 1-based number. For example, with files
                    // a.mp3, b.txt and c.wav, a is 1 and c is 2, because b is skipped.
                    sound.setPriority(sounds.size() + 1);
                    sounds.add(sound);
                    try (AssetFileDescriptor fd = assets.openFd(sound.getPath())) {
                        // The key is the pool's id. The listener may fire before this put, and
                        // then the sound is never marked ready.
                        loaded.put(soundPool.load(fd, 1), sound);
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops loading partway, and the sounds loaded before it stay playable.
            PluginLogger.logStackTrace(e);
        }
    }

    public void playSound(int soundId) {
        for (Map.Entry<Integer, AudioResource> sound : loaded.entrySet()) {
            // A sound still loading or failed is skipped without a message.
            if (sound.getValue().getPriority() == soundId && sound.getValue().isReady()) {
                // Plays at the same volume on both channels, priority 1, no loop, normal rate.
                soundPool.play(sound.getKey(), volume, volume, 1, 0, 1f);
            }
        }
    }

    public void setPlaySoundVolume(float volume) {
        this.volume = volume;
    }
}
