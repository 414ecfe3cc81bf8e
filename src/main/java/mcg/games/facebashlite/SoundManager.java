package mcg.games.facebashlite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

// ======================================================================
/**
 * Manages sounds for a game.
 */
public class SoundManager
{
   private SoundPool mSoundPool;
   private AudioManager mAudioManager;
   private HashMap<Integer, Integer> mSoundPoolMap;
   private Context mContext;
   private int mVolume;

   // ----------------------------------------------------------------------
   // Name: initSounds
   // Desc: Initialises the sounds
   // Parms: theContext - context the sounds are loaded from
   // Return: void
   public void initSounds(Context theContext)
   {
      mContext = theContext;
      // At most 4 sounds play at once, on the music stream.
      mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
      mSoundPoolMap = new HashMap<Integer, Integer>();
      // Half volume, in tenths.
      mVolume = 5;
      mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
   }

   /**
    * Add a new Sound to the SoundPool.
    * 
    * @param Index
    *           - The Sound Index for Retrieval.
    * @param SoundID
    *           - The Android ID for the Sound asset.
    */
   public void addSound(int Index, int SoundID)
   {
      // load returns an id at once while decoding continues in the background. Index is the key
      // playSound expects.
      mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
   }

   /**
    * Sets volume of sound stream, in tenths of full volume
    */
   public void setVolume(int volume)
   {
      mVolume = volume;
   }

   /**
    * Releases the sound pool and its loaded sounds.
    */
   public void release()
   {
      mSoundPool.release();
   }

   /**
    * Plays a Sound.
    * 
    * @param index
    *           - The Sound Index for Retrieval.
    */
   public void playSound(int index)
   {
      float streamVolume;
      // Tenths to a gain, e.g. 5 becomes 0.5f on each channel.
      streamVolume = (float) mVolume / 10.0f;
      // An unregistered index gives null, and unboxing it throws NullPointerException. Loop 0
      // plays once at normal rate.
      mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);

   }

   /**
    * Plays a Sound in a loop.
    * 
    * @param index
    *           - The Sound Index for Retrieval.
    */
   public void playLoopedSound(int index)
   {
      float streamVolume;
      streamVolume = (float) mVolume / 10.0f;

      // Loop -1 repeats until the stream is stopped.
      mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
   }
}
