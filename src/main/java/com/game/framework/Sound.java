package com.game.framework;

import android.media.SoundPool;

public class Sound {
	final SoundPool soundPool;
	final int soundId;

	public Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play() {
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
}
