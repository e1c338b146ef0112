package nl.obrorex.codex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.SparseIntArray;

/**
 * Loads short raw sounds once and plays them on request: playBuilder(sound).setVolume(v).build()
 * plays the sound once.
 */
public class SoundPool {

    private final android.media.SoundPool mPool;
    private final SparseIntArray mSoundIds = new SparseIntArray();

    @SuppressWarnings("deprecation")
    public SoundPool(Context context, int maxStreams, int... rawResources) {
        mPool = new android.media.SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        for (int rawResource : rawResources) {
            mSoundIds.put(rawResource, mPool.load(context, rawResource, 1));
        }
    }

    /**
     * Frees the sounds; the pool plays no more.
     */
    public void release() {
        mPool.release();
    }

    public PlayBuilder playBuilder(int rawResource) {
        return new PlayBuilder(rawResource);
    }

    public class PlayBuilder {
        private final int mRawResource;
        private float mVolume = 1.0f;

        PlayBuilder(int rawResource) {
            mRawResource = rawResource;
        }

        /**
         * From 0 (silent) to 1 (full).
         */
        public PlayBuilder setVolume(float volume) {
            mVolume = volume;
            return this;
        }

        /**
         * Plays the sound and gives its stream id (0 if it did not play).
         */
        public int build() {
            return mPool.play(mSoundIds.get(mRawResource), mVolume, mVolume, 1, 0, 1.0f);
        }
    }
}
