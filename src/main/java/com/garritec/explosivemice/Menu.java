/*
 * Shows the title screen with a play button and a two-state sound toggle, and works out the screen
 * values in G that the later screens read. onLoadEngine measures the display, derives the
 * landscape size, scale factors and G.hdpi, and loads the saved volume. onLoadResources builds the
 * sprites and audio, and onLoadScene registers both buttons. Touching play unregisters the
 * buttons, shrinks the play sprite and then starts Map. Touching the sound icon flips G.volume,
 * applies it to all audio, saves it and updates the icon.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;

public class Menu extends BaseGameActivity implements Scene.IOnAreaTouchListener {
	
	private Camera mCamera;
	private Scene mScene;
	private Sprite mBackgroundSp, mPlaySp;
	private TiledSprite mVolumeSp;
	private Sound mSounds[];
	private Music mMusic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		// Loads the native library named gdx when the activity is created; Java throws an error
		// here if the library is absent.
		System.loadLibrary("gdx");
		
		// Garbage collector
		System.gc();
	}

	@Override
	public Engine onLoadEngine() {		
		final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);		
        
        G.width = metrics.widthPixels;
        G.height = metrics.heightPixels;
        
        // Always treat the longer side as width (landscape)
        if (G.height>G.width) {
        	G.width = metrics.heightPixels;
            G.height = metrics.widthPixels;
        }
        // Scale factors are relative to the 480 by 320 layout. Example: a display reporting 720 by
        // 1280 is swapped to 1280 by 720, giving scaleX 1280/480 ≈ 2.67 and scaleY 720/320 = 2.25,
        // and hdpi becomes true because 1280 > 800.
        G.scaleX = G.width/480.0F;
        G.scaleY = G.height/320.0F;
        
        // A width of exactly 800 stays mdpi, and G.hdpi is never set back to false in this code.
        if (G.width>800.0F) 
        	G.hdpi = true;
        
        settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
		// Stored as an int and cast to byte. The default of 1 means sound is on at first run, and
		// the values 0 and 1 also serve as the sound icon's tile index.
		G.volume = (byte)settings.getInt("volume", 1);		         
		
		// Keeps screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));

		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy((int)G.getX(480), (int)G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {	
		mScene = new Scene(1);
		
		// hdpi doubles each power-of-two texture size and switches the asset folder.
		if (G.hdpi)  {
			TextureRegionFactory.setAssetBasePath("hdpi/");
			smallTextureSize = 128;
			mediumTextureSize = 256;
			halfTextureSize = 512;
			largeTextureSize = 1024;			
		}
		else {
			TextureRegionFactory.setAssetBasePath("mdpi/");
			smallTextureSize = 64;
			mediumTextureSize = 128;
			halfTextureSize = 256;
			largeTextureSize = 512;			
		}
		
		final Texture mBackgroundTx = new Texture(largeTextureSize, largeTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);	
		final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, getApplicationContext(), "menu.png", 0, 0);
	    mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg);
	    mScene.getLayer(0).addEntity(mBackgroundSp);
	    mEngine.getTextureManager().loadTextures(mBackgroundTx);
	          
		// A wide, short texture, halfTextureSize by smallTextureSize, matching the wide 210 by 50
		// play sprite.
		final Texture mPlayTx = new Texture(halfTextureSize, smallTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		final TextureRegion mPlayRg = TextureRegionFactory.createFromAsset(mPlayTx, getApplicationContext(), "play.png", 0, 0);
		mPlaySp = new Sprite(G.getX(270), G.getY(180), G.getX(210), G.getY(50), mPlayRg);
	    mScene.getLayer(0).addEntity(mPlaySp);
	    mEngine.getTextureManager().loadTextures(mPlayTx);
	    
	    final Texture mVolumeTx = new Texture(mediumTextureSize, smallTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		// sound.png is cut into 2 columns by 1 row. Tile 0 is shown while muted and tile 1 while
		// sound is on, following G.volume.
		final TiledTextureRegion mVolumeRg = TextureRegionFactory.createTiledFromAsset(mVolumeTx, getApplicationContext(), "sound.png", 0, 0, 2, 1);		
		mVolumeSp = new TiledSprite(G.getX(420), G.getY(260), G.getX(50), G.getY(50), mVolumeRg);
	    mScene.getLayer(0).addEntity(mVolumeSp);
	    mVolumeSp.setCurrentTileIndex(G.volume);	    
	    mEngine.getTextureManager().loadTextures(mVolumeTx);
	    	
	    
	    try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/menuloop.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume);
			mMusic.play();
			
			// SoundFactory's base path is shared static state, so it is set here before loading;
			// Map resets it to empty.
			SoundFactory.setAssetBasePath("sounds/");	
			mSounds = new Sound[2];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "button.ogg");	
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "correct.ogg");
			for(byte i=0;i<mSounds.length;i++)
				mSounds[i].setVolume(G.volume);
		} catch (final Exception e) {
			// After a failure mSounds is null while mMusic may already be created and playing, so
			// each is null-checked separately wherever used.
			mSounds = null;
		}
	}

	@Override
	public Scene onLoadScene() {
		mEngine.setScene(mScene);
		
		// Only these two sprites take touches; the background does not.
		mScene.getLayer(0).registerTouchArea(mPlaySp);
		mScene.getLayer(0).registerTouchArea(mVolumeSp);	

		mScene.setOnAreaTouchListener(this);
	
		return mScene;
	}

	@Override
	public void onLoadComplete() {		
	}

	@Override
	public boolean onAreaTouched(TouchEvent pEvent, Scene.ITouchArea pArea,float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		if (pEvent.getAction() == TouchEvent.ACTION_DOWN) {
			
			// Play runs the same shrink-and-start sequence as Map: unregister both buttons, shrink
			// over 0.5 seconds, then start Map and finish this activity.
			if (pArea.equals(mPlaySp)) {	
				if (mSounds != null) mSounds[0].play();
				
				removeRegister();
		
				mPlaySp.addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Menu.this, Map.class));
						 finish();
					}
				}));		
			} else if (pArea.equals(mVolumeSp)) {
				// Toggle rule: 1 becomes 0 and any other value becomes 1. Example: with sound on,
				// a tap sets 0, mutes music and both sounds, saves 0 and shows tile 0.
				editor = settings.edit();				
				if (G.volume==1) {					
					G.volume = 0;									
					if (mMusic != null) mMusic.setVolume(0);
					if (mSounds != null) {
						mSounds[0].setVolume(0);
						mSounds[1].setVolume(0);
					}
				}
				else {
					G.volume = 1;
					if (mMusic != null) mMusic.setVolume(G.volume); 
					if (mSounds != null) {
						mSounds[0].setVolume(1f);
						mSounds[1].setVolume(1f);
						// correct.ogg plays only when sound is turned on, as audible feedback at
						// the new volume.
						mSounds[1].play();
					}
				}
				editor.putInt("volume",G.volume);
				// commit writes synchronously, so the new value is stored before a later launch
				// reads it in onLoadEngine.
				editor.commit();
				mVolumeSp.setCurrentTileIndex(G.volume);
			}		
			
		}
		return true;
	}

	public void removeRegister() {
		// Called before the play animation so that neither button reacts while it runs.
		mScene.getLayer(0).unregisterTouchArea(mPlaySp);
		mScene.getLayer(0).unregisterTouchArea(mVolumeSp);	
	}
		
	@Override
	public void onPause() {
		super.onPause();		
		if (this.mMusic != null) {
			this.mMusic.pause();
		}		
	}
	 
	@Override
	public void onResume() {
		super.onResume();		
		if (this.mMusic != null) 		
			this.mMusic.resume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Garbage collector
		System.gc();
	}
	
	@Override
    public void onBackPressed() {
    	// Back ends the whole process instead of finishing only this activity.
    	Process.killProcess(Process.myPid());    	
    }
	
	private SharedPreferences settings;
	/**
	 * Re-created from settings on each tap of the sound icon.
	 */
	private SharedPreferences.Editor editor;
	private int smallTextureSize;
	private int mediumTextureSize;
	private int halfTextureSize;
	private int largeTextureSize;
}
