/*
 * Builds the level-select screen for the map in G.map and starts the chosen level. onLoadEngine
 * sets up a landscape camera, onLoadResources builds the scene, and onLoadScene installs it. The
 * scene holds a background, a back button, five level icons, star strips and padlocks, all read
 * from the G.stages progress string, which holds five digit characters per map. On a tap,
 * removeRegister disables every touch area and the tapped icon shrinks over half a second. When
 * the shrink ends, goGame opens the world for G.map, or Map opens for the back button. Shared
 * state lives in static G fields: map, stages, level, volume and hdpi.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier.IShapeModifierListener;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;

public class Level extends BaseGameActivity implements IOnAreaTouchListener{

	/**
	 * Texture sizes in pixels, picked in onLoadResources to match the asset folder; the hdpi set
	 * is exactly twice the mdpi set.
	 */
	private int textureSize16;
	private int textureSize64;
	private int textureSize128;
	private int textureSize512;
	private Sound[] mSounds;
	private Camera mCamera;
	
	private Sprite[] mLevelSp;
	private Sprite[] mPadlockSp;
	private Sprite mBackgroundSp;
	private Sprite mBackSp;
	
	private Music mMusic = null;
	private Scene mScene;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing zero for both animations turns off the window transition when this activity
		// opens.
		overridePendingTransition(0, 0);
		System.gc();
	}
    
    @Override
    public Engine onLoadEngine() {
        // Keeps the screen from dimming while this menu is shown.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every coordinate in this class is written for a 480 by 320 layout and passed through
        // G.getX and G.getY, including the camera size.
        mCamera = new Camera(0, 0, G.getX(480),  G.getY(320));
        EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE,
        	new RatioResolutionPolicy((int)G.getX(480),  (int) G.getY(320)), mCamera);
        engineOptions.setNeedsMusic(true);
        engineOptions.setNeedsSound(true);
    	return new Engine(engineOptions);
    }
    
	@Override
	public void onLoadResources() {
		// The scene has a single layer, and every entity and touch area below goes on layer 0.
		mScene = new Scene(1);
		if (G.hdpi){
			TextureRegionFactory.setAssetBasePath("hdpi/");
			textureSize16 = 32; textureSize64 = 128;
			textureSize128 = 256; textureSize512 = 1024;
		}else{
			TextureRegionFactory.setAssetBasePath("mdpi/");
			textureSize16 = 16; textureSize64 = 64;
			textureSize128 = 128; textureSize512 = 512;
		}
		
			//CARGA EL FONDO DEL MAPA
			Texture mBackgroundTx = new Texture(textureSize512, textureSize512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, getApplicationContext(), "map.png", 0, 0);
			mBackgroundSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBackgroundRg);
			mScene.getLayer(0).addEntity(mBackgroundSp);
			mEngine.getTextureManager().loadTextures(mBackgroundTx);
			
			Texture mBackTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			TextureRegion mBackRg = TextureRegionFactory.createFromAsset(mBackTx, getApplicationContext(), "back.png", 0, 0);
			mBackSp = new Sprite(G.getX(10), G.getY(80), G.getX(50), G.getY(50) ,mBackRg);
			mScene.getLayer(0).addEntity(mBackSp);
			mEngine.getTextureManager().loadTextures(mBackTx);
			
			//CREA LAS ESTRELLAS DE CADA NIVEL SEGUN SI YA SE HA PASADO O NO
			char stageChars[] = G.stages.toCharArray();
			Texture mStarsTx = new Texture(textureSize16, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			TextureRegion mStarsRg = TextureRegionFactory.createFromAsset(mStarsTx, getApplicationContext(), "estrellas.png", 0, 0);
			
			Sprite []mStarsSp = new Sprite[5];
			for(byte i = 0; i < mStarsSp.length; i++){
				// Each star sprite gets its own cloned region because the loop crops the region
				// height per level; a shared region would give every sprite the last crop.
				mStarsSp[i] = new Sprite(0, 0, G.getX(16), G.getY(48), mStarsRg.clone());
				mScene.getLayer(0).addEntity(mStarsSp[i]);
				// Reads digit G.map*5+i of the progress string. For example, map 1 and icon 2 read
				// index 7. A non-digit character makes parseInt throw.
				int st = Integer.parseInt(String.valueOf(stageChars[G.map*5+i]));
				// A digit st above 1 shows st-1 stars by cropping the strip's region and sprite
				// height. For example, st=3 on mdpi crops to 16*2=32 texture pixels. A digit of 0
				// or 1 removes the sprite, so no stars show.
				if(st > 1){
					mStarsSp[i].getTextureRegion().setHeight(textureSize16*(st-1));
					mStarsSp[i].setHeight((int)G.getY(16)*(st-1));
				}else mScene.getLayer(0).removeEntity(mStarsSp[i]);
			}
			// Each star strip sits 13 units left of and 15 units below the top of its level icon,
			// whose positions are set further down.
			mStarsSp[0].setPosition(G.getX(13), G.getY(150));
			mStarsSp[1].setPosition(G.getX(113), G.getY(150));
			mStarsSp[2].setPosition(G.getX(213), G.getY(150));
			mStarsSp[3].setPosition(G.getX(13), G.getY(235));
			mStarsSp[4].setPosition(G.getX(113), G.getY(235));
			mEngine.getTextureManager().loadTexture(mStarsTx);
			
			//CARGA LAS IMAGENES DE CADA NIVEL
			Texture []mLevelTx = new Texture[5];
			TextureRegion []mLevelRg = new TextureRegion[5];
			mLevelSp = new Sprite[5];
			for(byte i = 0; i < mLevelSp.length; i++){
				mLevelTx[i] = new Texture(textureSize128, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				mLevelRg[i] = TextureRegionFactory.createFromAsset(mLevelTx[i], getApplicationContext(), "level_"+i+".png", 0, 0);
				// Icons are 78 by 78 layout units, each with its own texture loaded from
				// level_0.png to level_4.png.
				mLevelSp[i] = new Sprite(0, 0, G.getX(78), G.getY(78), mLevelRg[i]);
				mScene.getLayer(0).addEntity(mLevelSp[i]);
			}
			mLevelSp[0].setPosition(G.getX(26), G.getY(135));
			mLevelSp[1].setPosition(G.getX(126),G.getY(135));
			mLevelSp[2].setPosition(G.getX(226),G.getY(135));
			mLevelSp[3].setPosition(G.getX(26), G.getY(220));
			mLevelSp[4].setPosition(G.getX(126),G.getY(220));
			mEngine.getTextureManager().loadTextures(mLevelTx);
			
			//CARGA LA IMAGENES DE LOS CANDADOS
			Texture mPadlockTx = new Texture(textureSize128, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			TextureRegion mPadlockRg = TextureRegionFactory.createFromAsset(mPadlockTx, getApplicationContext(), "level_x.png", 0, 0);
			mPadlockSp = new Sprite[5];
			for(byte i = 0; i < mPadlockSp.length; i++){
				// All five padlocks share one region, which is never cropped. They are added after
				// the level icons at the same positions, so a padlock draws on top of its icon.
				mPadlockSp[i] = new Sprite(0, 0, G.getX(78), G.getY(78), mPadlockRg);
				mScene.getLayer(0).addEntity(mPadlockSp[i]);
			}
			mPadlockSp[0].setPosition(G.getX(26), G.getY(135));
			mPadlockSp[1].setPosition(G.getX(126),G.getY(135));
			mPadlockSp[2].setPosition(G.getX(226),G.getY(135));
			mPadlockSp[3].setPosition(G.getX(26), G.getY(220));
			mPadlockSp[4].setPosition(G.getX(126),G.getY(220));
			mEngine.getTextureManager().loadTextures(mPadlockTx);
			
			// Every padlock starts touchable, and the checks below switch unlocked levels over
			// from padlock to icon.
			mScene.getLayer(0).registerTouchArea(mPadlockSp[0]); mScene.getLayer(0).registerTouchArea(mPadlockSp[1]); 
			mScene.getLayer(0).registerTouchArea(mPadlockSp[2]); mScene.getLayer(0).registerTouchArea(mPadlockSp[3]); 
			mScene.getLayer(0).registerTouchArea(mPadlockSp[4]);
			
			// Level 0 of each map is unlocked unconditionally, without reading its progress digit.
			mScene.getLayer(0).removeEntity(mPadlockSp[0]); mScene.getLayer(0).unregisterTouchArea(mPadlockSp[0]);
			mScene.getLayer(0).registerTouchArea(mLevelSp[0]);
			// Any digit other than '0' unlocks the level. This is the same digit that drives the
			// star count above, so an unlocked level with digit 1 shows no stars.
			if(G.stages.charAt((G.map*5)+1) != '0'){
				mScene.getLayer(0).removeEntity(mPadlockSp[1]); mScene.getLayer(0).unregisterTouchArea(mPadlockSp[1]);
				mScene.getLayer(0).registerTouchArea(mLevelSp[1]);
			}
			if(G.stages.charAt((G.map*5)+2) != '0'){
				mScene.getLayer(0).removeEntity(mPadlockSp[2]); mScene.getLayer(0).unregisterTouchArea(mPadlockSp[2]);
				mScene.getLayer(0).registerTouchArea(mLevelSp[2]);
			}
			if(G.stages.charAt((G.map*5)+3) != '0'){
				mScene.getLayer(0).removeEntity(mPadlockSp[3]); mScene.getLayer(0).unregisterTouchArea(mPadlockSp[3]);
				mScene.getLayer(0).registerTouchArea(mLevelSp[3]);
			}
			if(G.stages.charAt((G.map*5)+4) != '0'){
				mScene.getLayer(0).removeEntity(mPadlockSp[4]); mScene.getLayer(0).unregisterTouchArea(mPadlockSp[4]);
				mScene.getLayer(0).registerTouchArea(mLevelSp[4]);
			}

		// If any audio asset fails to load, the method returns here with no sounds, which every use
		// checks. The scene built above is kept either way.
		try{
			//CARGA LOS SONIDOS Y LA MUSICA
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/menuloop.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume); 
			mMusic.play();
			
			// The empty base path makes the "sounds/..." paths below resolve from the assets root.
			SoundFactory.setAssetBasePath("");
			mSounds = new Sound[3];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/button.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/wrong.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sounds/back.ogg");
			// Sound effects use the same stored volume as the music.
			for(byte i = 0; i < mSounds.length; i++) mSounds[i].setVolume(G.volume);
						
		}catch (final Exception e) {
			mSounds = null;
			return;
		}
	}
	
	@Override
	public Scene onLoadScene() {
		// The back button's touch area is registered here rather than in onLoadResources, along
		// with the listener that routes every tap to onAreaTouched.
		mEngine.setScene(mScene);
		mScene.getLayer(0).registerTouchArea(mBackSp);
		mScene.setOnAreaTouchListener(this);		
		return mScene;
	}

	@Override
	public void onLoadComplete() {}

	@Override
	public boolean onAreaTouched(TouchEvent pEvent, ITouchArea pArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only the initial touch-down acts. Moves and releases fall through, but true is still
		// returned so the scene treats every event on a registered area as handled.
		if(pEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if(pArea.equals(mLevelSp[0])){
				if (mSounds != null) mSounds[0].play();
				// Unregistering everything first stops a second tap from firing during the 0.5
				// second shrink and launching twice.
				removeRegister();
				// The global level index is map*5 plus the icon index. For example, map 2 and icon
				// 3 give 13. Game activities can read it from G.
				G.level = (byte)(G.map*5+0);
				// The icon scales from 1 to 0 over 0.5 seconds, and goGame runs only when that
				// animation finishes.
				mLevelSp[0].addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						goGame();
					}}));
			}else if(pArea.equals(mLevelSp[1])){
				if (mSounds != null) mSounds[0].play();
				removeRegister();
				G.level = (byte)(G.map*5+1);
				mLevelSp[1].addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						goGame();
					}}));
			}else if(pArea.equals(mLevelSp[2])){
				if (mSounds != null) mSounds[0].play();
				removeRegister();
				G.level = (byte)(G.map*5+2);
				mLevelSp[2].addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						goGame();
					}}));
			}else if(pArea.equals(mLevelSp[3])){
				if (mSounds != null) mSounds[0].play();
				removeRegister();
				G.level = (byte)(G.map*5+3);
				mLevelSp[3].addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						goGame();
					}}));
			}else if(pArea.equals(mLevelSp[4])){
				if (mSounds != null) mSounds[0].play();
				removeRegister();
				G.level = (byte)(G.map*5+4);
				mLevelSp[4].addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						goGame();
					}}));
			}else if(pArea.equals(mBackSp)){
				// The back button uses its own sound, slot 2, and after the same shrink returns to
				// the map screen and closes this one.
				if (mSounds != null) mSounds[2].play();
				removeRegister();
				mBackSp.addShapeModifier(new ScaleModifier(0.5f, 1, 0, new IShapeModifierListener(){
					@Override
					public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
						startActivity(new Intent(Level.this, Map.class));
						finish();
					}}));
			}else if(pArea.equals(mPadlockSp[0]) || pArea.equals(mPadlockSp[1]) || pArea.equals(mPadlockSp[2]) || pArea.equals(mPadlockSp[3]) || pArea.equals(mPadlockSp[4])){
				if (mSounds != null) mSounds[1].play();
			}
		}
		return true;
	}

	/**
	 * Unregisters all eleven possible areas, including ones that were never registered, such as
	 * the icons of locked levels. The entities stay on screen.
	 */
	public void removeRegister(){
		mScene.getLayer(0).unregisterTouchArea(mBackSp);
		
		mScene.getLayer(0).unregisterTouchArea(mLevelSp[0]);
		mScene.getLayer(0).unregisterTouchArea(mLevelSp[1]);
		mScene.getLayer(0).unregisterTouchArea(mLevelSp[2]);
		mScene.getLayer(0).unregisterTouchArea(mLevelSp[3]);
		mScene.getLayer(0).unregisterTouchArea(mLevelSp[4]);
		
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[0]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[1]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[2]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[3]);
		mScene.getLayer(0).unregisterTouchArea(mPadlockSp[4]);
	}
	
	/**
	 * G.map values 0 through 4 each open the matching World activity and finish this one; any
	 * other value starts nothing.
	 */
	public void goGame(){
		if(G.map == 0){
			startActivity(new Intent(Level.this, World0.class));
			finish();
		}else if(G.map == 1){
			startActivity(new Intent(Level.this, World1.class));
			finish();
		}else if(G.map == 2){
			startActivity(new Intent(Level.this, World2.class));
			finish();
		}else if(G.map == 3){
			startActivity(new Intent(Level.this, World3.class));
			finish();
		}else if(G.map == 4){
			startActivity(new Intent(Level.this, World4.class));
			finish();
		}
	}

	/******************************************************************************************************************************************
	 * SYSTEM
	******************************************************************************************************************************************/
	@Override
	public void onPause(){
		super.onPause();
		// The music is null when audio loading failed in onLoadResources, hence the guard here and
		// in onResume.
		if (mMusic != null) mMusic.pause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (mMusic != null) mMusic.resume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clears the scene's child scene, touch areas and update handlers once the activity is
		// torn down.
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers(); 
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// The back key ends the whole app process instead of returning to the map screen; the
		// on-screen back button is the way back to Map.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
