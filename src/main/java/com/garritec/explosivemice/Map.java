/*
 * Shows the world-selection screen: a background, a back button and five world tiles, each covered
 * by a padlock until enough stages are finished. onLoadEngine reads the saved stage string into
 * G.stages. onLoadResources builds every sprite and uses that string to decide whether each tile
 * or its padlock takes touches, and onLoadScene installs the scene and makes the back button
 * touchable. onAreaTouched either stores the chosen world in G.map or goes back: it first calls
 * removeRegister, then shrinks the touched sprite and starts the next activity when the shrink
 * ends. Music and sounds may be missing, so every use checks them for null.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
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
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;

public class Map extends BaseGameActivity implements Scene.IOnAreaTouchListener {

	private Camera mCamera;
	private Scene mScene;
	private Sprite mBackgroundSp, mBackSp;
	/**
	 * Parallel arrays of five: padlock i sits at the same position as world i, and index i is the
	 * value later written to G.map.
	 */
	private Sprite mWorldSp[], mPadlockSp[];
	/**
	 * Index 0 is the button sound, 1 the locked-world sound and 2 the back sound; the array is
	 * null when audio loading failed.
	 */
	private Sound mSounds[];
	private Music mMusic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Garbage collector
		System.gc();
	}

	@Override
	public Engine onLoadEngine() {
		
		// Same preferences file that Menu uses for the volume setting.
		settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
		         
		// The default holds 25 characters: level 1_1 open and the rest locked, so the indexOf('0')
		// below returns 1 and only world 0 is open.
		G.stages = settings.getString("stages", "1000000000000000000000000");
		
		// Keeps screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));

		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy((int) G.getX(480), (int) G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		
		mScene = new Scene(1);
		
		
		// G.hdpi is set by Menu before it starts this activity. It picks the asset folder and
		// doubles every texture size, which keeps each size a power of two.
		if (G.hdpi)  {
			TextureRegionFactory.setAssetBasePath("hdpi/");
			smallTextureSize = 128;
			mediumTextureSize = 256;
			largeTextureSize = 1024;			
		}
		else {
			TextureRegionFactory.setAssetBasePath("mdpi/");
			smallTextureSize = 64;
			mediumTextureSize = 128;
			largeTextureSize = 512;			
		}
		
		Texture mBackgroundTx = new Texture(largeTextureSize, largeTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);	
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, getApplicationContext(), "map.png", 0, 0);
	    mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg);
	    mScene.getLayer(0).addEntity(mBackgroundSp);
	    mEngine.getTextureManager().loadTextures(mBackgroundTx);
	    
	    Texture mBackTx = new Texture(smallTextureSize, smallTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);	
		TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx, getApplicationContext(), "back.png", 0, 0); 
		mBackSp = new Sprite(G.getX(10), G.getY(80), G.getX(50), G.getY(50), mBackRg);
	    mScene.getLayer(0).addEntity(mBackSp);
	    mEngine.getTextureManager().loadTextures(mBackTx);
		
	    Texture[] mWorldTx = new Texture[5];
		TextureRegion[] mWorldRg = new TextureRegion[5];
		mWorldSp = new Sprite[5];
		// One texture per world, loaded from mu_0.png to mu_4.png; all five textures are created
		// first and uploaded together after the loop.
		for(byte i=0;i<mWorldSp.length;i++) {
			mWorldTx[i] = new Texture(mediumTextureSize, mediumTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
			
			mWorldRg[i] = TextureRegionFactory.createFromAsset(mWorldTx[i], getApplicationContext(), "mu_" + i + ".png", 0, 0);
		    
			mWorldSp[i] = new Sprite(0, 0, G.getX(94), G.getY(78), mWorldRg[i]);
		    mScene.getLayer(0).addEntity(mWorldSp[i]);
		}     
		
		// Two rows on the 480 by 320 layout, 100 apart horizontally: three tiles at y 135 and two
		// at y 220.
		mWorldSp[0].setPosition(G.getX(10), G.getY(135));
		mWorldSp[1].setPosition(G.getX(110), G.getY(135));
		mWorldSp[2].setPosition(G.getX(210), G.getY(135));
		mWorldSp[3].setPosition(G.getX(10), G.getY(220));
		mWorldSp[4].setPosition(G.getX(110), G.getY(220));		
		
		mEngine.getTextureManager().loadTextures(mWorldTx);
		
		Texture mPadlockTx = new Texture(mediumTextureSize, mediumTextureSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// All five padlock sprites share this single texture region.
		TextureRegion mPadlockRg = TextureRegionFactory.createFromAsset(mPadlockTx, getApplicationContext(), "mu_x.png", 0, 0); 
		mPadlockSp = new Sprite[5];
		for(byte i=0;i<mPadlockSp.length;i++) {
			// Padlocks are added after the worlds, so each one draws on top of its world tile.
			mPadlockSp[i] = new Sprite(0, 0, G.getX(94), G.getY(78), mPadlockRg);
		    mScene.getLayer(0).addEntity(mPadlockSp[i]);
		}
		
		mPadlockSp[0].setPosition(G.getX(10), G.getY(135));
		mPadlockSp[1].setPosition(G.getX(110), G.getY(135));
		mPadlockSp[2].setPosition(G.getX(210), G.getY(135));
		mPadlockSp[3].setPosition(G.getX(10), G.getY(220));
		mPadlockSp[4].setPosition(G.getX(110), G.getY(220));		
		
		mEngine.getTextureManager().loadTextures(mPadlockTx);		
		
		// Every padlock starts out touchable. Unlocking a world below removes its padlock sprite
		// and touch area and registers the world tile in its place.
		mScene.getLayer(0).registerTouchArea(mPadlockSp[0]);
		mScene.getLayer(0).registerTouchArea(mPadlockSp[1]);
		mScene.getLayer(0).registerTouchArea(mPadlockSp[2]);
		mScene.getLayer(0).registerTouchArea(mPadlockSp[3]);
		mScene.getLayer(0).registerTouchArea(mPadlockSp[4]);
		
		// World 0 is always open: its padlock is dropped whatever G.stages holds.
		mScene.getLayer(0).removeEntity(mPadlockSp[0]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[0]);

		mScene.getLayer(0).registerTouchArea(mWorldSp[0]);
		
		// Index of the first unfinished stage decides which worlds are unlocked
		byte level = (byte)G.stages.indexOf('0');
		
		// Five stages per world: world k opens once level exceeds 5k. Example: a string starting
		// 1111110 gives level 6, so 6>5 opens world 1, while 6>10 fails and worlds 2 to 4 stay
		// locked.
		if(level>5) {
			mScene.getLayer(0).removeEntity(mPadlockSp[1]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[1]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[1]);
		}
		if(level>10) {
			mScene.getLayer(0).removeEntity(mPadlockSp[2]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[2]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[2]);
		}
		if(level>15) {
			mScene.getLayer(0).removeEntity(mPadlockSp[3]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[3]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[3]);
		}
		if(level>20) {
			mScene.getLayer(0).removeEntity(mPadlockSp[4]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[4]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[4]);
		}

		// indexOf returns -1 when no '0' is left, meaning every stage is finished. That value
		// fails every greater-than test above, so this block opens worlds 1 to 4 separately.
		if (level==-1) {
			mScene.getLayer(0).removeEntity(mPadlockSp[1]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[1]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[1]);
			mScene.getLayer(0).removeEntity(mPadlockSp[2]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[2]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[2]);
			mScene.getLayer(0).removeEntity(mPadlockSp[3]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[3]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[3]);
			mScene.getLayer(0).removeEntity(mPadlockSp[4]);
			mScene.getLayer(0).unregisterTouchArea(mPadlockSp[4]);
			mScene.getLayer(0).registerTouchArea(mWorldSp[4]);
		}
		
		// Any audio failure is swallowed. mMusic and mSounds can then stay null, which is why
		// every use checks them.
		try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/menuloop.ogg");
			mMusic.setLooping(true);
			// G.volume, as toggled and saved by Menu, is 0 or 1 and is used directly as the
			// volume.
			mMusic.setVolume(G.volume);
			mMusic.play();
			
			// SoundFactory's base path is shared static state and Menu sets it to sounds/. It is
			// reset here, and the folder is written into each file name instead.
			SoundFactory.setAssetBasePath("");
			mSounds = new Sound[3];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/button.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/wrong.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/back.ogg");
			// If any of the three loads throws, the catch discards the whole array, so a partly
			// filled array is never indexed.
			for(byte i=0;i<mSounds.length;i++)
				mSounds[i].setVolume(G.volume);
		} catch (final Exception e) {
			mSounds = null;
		}
	}

	@Override
	public Scene onLoadScene() {
		mEngine.setScene(mScene);
		
		// The back button becomes touchable only here, after the scene is set. The world and
		// padlock areas were registered while resources were loading.
		mScene.getLayer(0).registerTouchArea(mBackSp);
		
		mScene.setOnAreaTouchListener(this);
		
		return mScene;
	}

	@Override
	public void onLoadComplete() {		
	}

	@Override
	public boolean onAreaTouched(TouchEvent pEvent, Scene.ITouchArea pArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// Only the down action is acted on, so one tap triggers one action. Moves and releases are
		// consumed too, because true is returned for every event.
		if (pEvent.getAction() == TouchEvent.ACTION_DOWN) {
			
			// Each world branch stores its index in G.map for the Level activity, plays the button
			// sound and then runs the same shrink-and-start sequence.
			if (pArea.equals(mWorldSp[0])) {
				G.map = 0;				
				if (mSounds != null) mSounds[0].play();
				
				// Unregistering every area before the half-second animation stops a second tap
				// from starting another transition or a second activity.
				removeRegister();
		
				// Scales the tile from 1 to 0 over 0.5 seconds. The listener runs when the shrink
				// ends, starts Level and finishes this activity.
				mWorldSp[0].addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Level.class));
						 finish();
					}
				}));		
			} else if (pArea.equals(mWorldSp[1])) {
				G.map = 1;
				if (mSounds != null) mSounds[0].play();
				
				removeRegister();
		
				mWorldSp[1].addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Level.class));
						 finish();
					}
				}));		
			} else if (pArea.equals(mWorldSp[2])) {
				G.map = 2;
				if (mSounds != null) mSounds[0].play();
				
				removeRegister();
		
				mWorldSp[2].addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Level.class));
						 finish();
					}
				}));		
			} else if (pArea.equals(mWorldSp[3])) {
				G.map = 3;
				if (mSounds != null) mSounds[0].play();	
				
				removeRegister();
		
				mWorldSp[3].addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Level.class));
						 finish();
					}
				}));		
			} else if (pArea.equals(mWorldSp[4])) {
				G.map = 4;
				if (mSounds != null) mSounds[0].play();
				
				removeRegister();
		
				mWorldSp[4].addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Level.class));
						 finish();
					}
				}));		
			}else if (pArea.equals(mBackSp)) {
				if (mSounds != null) mSounds[2].play();
		
				removeRegister();
		
				// Same sequence as the world branches, but it plays the back sound and returns to
				// Menu.
				mBackSp.addShapeModifier(new ScaleModifier(0.5f, 1f, 0f, new IShapeModifier.IShapeModifierListener() {	
					@Override
					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
						 startActivity(new Intent(Map.this, Menu.class));
						 finish();
					}
				}));
			} else if (pArea.equals(mPadlockSp[0])||pArea.equals(mPadlockSp[1])||pArea.equals(mPadlockSp[2])||pArea.equals(mPadlockSp[3])||pArea.equals(mPadlockSp[4])) {
				// A locked world only plays the wrong sound. Touch areas are left registered, so
				// the player can still pick another tile.
				if (mSounds != null) mSounds[1].play();
			}
		}
		return true;
	}

	/**
	 * Unregisters all eleven areas, one back button, five worlds and five padlocks, including
	 * those that were never registered or were already removed at load time.
	 */
	public void removeRegister() {
		mScene.getLayer(0).unregisterTouchArea(mBackSp);
		mScene.getLayer(0).unregisterTouchArea(mWorldSp[0]);
		mScene.getLayer(0).unregisterTouchArea(mWorldSp[1]);
		mScene.getLayer(0).unregisterTouchArea(mWorldSp[2]);
		mScene.getLayer(0).unregisterTouchArea(mWorldSp[3]);
		mScene.getLayer(0).unregisterTouchArea(mWorldSp[4]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[0]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[1]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[2]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[3]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[4]);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		// Music follows the activity lifecycle: paused here and resumed in onResume, skipped when
		// loading failed.
		if (this.mMusic != null)
			this.mMusic.pause();		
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
		// Scene cleanup runs after super.onDestroy; it clears the child scene, touch areas and
		// update handlers of the scene the engine holds.
		mEngine.getScene().clearChildScene();	
		mEngine.getScene().clearTouchAreas();	
		mEngine.getScene().clearUpdateHandlers();		
		
		// Garbage collector
		System.gc();
	}
	
	@Override
    public void onBackPressed() {
    	// Back ends the whole process instead of returning to Menu; the on-screen back sprite is
    	// the route to the menu.
    	Process.killProcess(Process.myPid());    	
    }
	
	private SharedPreferences settings;
	/**
	 * Set in onLoadResources from G.hdpi and read only there.
	 */
	private int smallTextureSize;
	private int mediumTextureSize;
	private int largeTextureSize;
}
