package com.game.framework;

import android.media.SoundPool;

import pack.androidsabotur3.Assets;

public class Sound {
	final SoundPool soundPool;
	final int soundId;

	public Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	/** Silent while the options have the sound off. */
	public void play() {
		if (Assets.soundOn)
			soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
}
