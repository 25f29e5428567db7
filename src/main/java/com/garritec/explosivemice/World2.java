/*
 * Runs one stage of a physics game for levels 10 to 14: a cannon on the left throws grenades at
 * Box2D pieces and soldiers on the right of a 960-wide field. onLoadResources loads textures,
 * fonts and sounds. onLoadScene builds all bodies through createWorld, then three seconds later
 * attaches the HUD, contact listener, touch listener and the handleGame timer. From then on
 * handleGame steps the physics, syncs sprites to bodies, and drives the throw, split, explosion,
 * camera pan and end countdown through counters and flags that onSceneTouchEvent and the contact
 * listener set. killSoldier counts hits down through goal, and endGame shows the result and, on a
 * win, saves stage progress to SharedPreferences.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Three callers share the fields below: onSceneTouchEvent sets one-tick requests (throwin,
 * hasPower, cameraWay), the contact listener calls killSoldier and sets toSound during each world
 * step, and handleGame consumes all of them once per tick.
 */
public class World2 extends BaseGameActivity implements Scene.IOnSceneTouchListener {

	// ===========================================================
	// Texture sizes (doubled on hdpi)
	// ===========================================================
	private int textureSize1024;
	private int textureSize512;
	private int textureSize256;
	private int textureSize128;
	private int textureSize64;
	private int textureSize32;
	private int textureSize16;

	// ===========================================================
	// Fields
	// ===========================================================
	private Camera mCamera;
	private Scene mScene;
	private Music mMusic = null;
	final HUD mHUD = new HUD();

	private Vector2 scratchPos = new Vector2(0.0f, 5.0f);
	/**
	 * Reusable vertices for triangle fixtures, set to an apex at (0, -hh) and base corners at (hw,
	 * hh) and (-hw, hh), so the point faces up on a screen whose y grows downward.
	 */
	private Vector2[] vxTri = { new Vector2(), new Vector2(), new Vector2() };

	/**
	 * Gravity (0, 5) points down the screen, since y grows downward. scratchPos is later reused
	 * for body positions.
	 */
	private final World mWorld = new World(scratchPos, true);
	/**
	 * Radians to degrees (180 / pi), because Box2D angles are radians while sprite rotation takes
	 * degrees.
	 */
	private final float toDeg = 57.29578f;
	/**
	 * walls holds the current level's movable pieces, indexed the same as mWallSp, hWidths and
	 * hHeights; auxs holds 12 blast bodies, four per grenade, kept inactive until a detonation.
	 */
	private Body[] walls;	private Body[] auxs;
	/**
	 * Half sizes of each movable piece, subtracted from its body centre to get the top-left corner
	 * its sprite is drawn at.
	 */
	private float[] hWidths;	private float[] hHeights;
	/**
	 * Both arrays share the soldier index; the flag chooses whether the 9-frame or the 4-frame
	 * animation counter drives that soldier's sprite.
	 */
	private Body[] soldiers;	private boolean[] nineFrameSoldier;
	/**
	 * Per-soldier state: while alive it holds the death animation variant 0 to 3 picked in
	 * createSoldier; killSoldier sets it to 8 and handleGame counts it down to 0 as the death
	 * animation plays.
	 */
	private byte[] toGone;
	/**
	 * Soldiers still standing, set per level in createWorld and decremented by killSoldier; zero
	 * when endGame runs means victory.
	 */
	private byte goal;

	// --- Sprites ----
	private Sprite mCarriageSp;
	/**
	 * The cannon barrel, rotated to the aim angle and stepped through its four tiles while the
	 * camera starts panning after a throw.
	 */
	private TiledSprite mEarSp;
	private Sprite mBackgroundSp;
	private TiledSprite[] mSoldierSp;
	private TiledSprite[] mExploSoldSp;
	/**
	 * One grenade sprite per grenade body; unused ones sit off-screen at x = -1000.
	 */
	private Sprite[] mWallSp, mGrenadeSp;
	/**
	 * One explosion animation per grenade, using the 14 tiles of a 7 by 2 sheet.
	 */
	private TiledSprite[] mExplosionSp;

	// --- Sprites and others for HUD ---
	private Sprite mBarProSp, mBarSp;
	private TiledSprite mPauseSp;
	private Text mLevel, mPower;
	private Sprite mResetSp, mMenuSp, mNextSp, mBlackSp;
	private Sprite[] mShootSp, mStarSp;
	private Text mSucceed, mFailed;

	// --- Texture Regions ---
	private TextureRegion[] mWallRg;
	private TiledTextureRegion[] mSoldierRg, mExploSoldRg;

	// --- Sounds ---
	private Sound[] mSounds;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disables the window transition, so when reset or next starts a new World2 the switch is
		// immediate.
		overridePendingTransition(0, 0);
		System.gc();
	}

	@Override
	public Engine onLoadEngine() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The camera shows a 480 by 320 window onto a background twice as wide; handleGame moves
		// its centre between 240 (cannon) and 720 (targets).
		this.mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		// Music and sound support are requested here so MusicFactory and SoundFactory can be used
		// in onLoadResources.
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480), G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		return new Engine(engineOptions);
	}

	/**
	 * Loads every texture, font and sound and builds the sprites that do not depend on bodies; the
	 * level's piece sprites and soldier sprites are created later by createWorld, so they are
	 * added to layer 0 after, and drawn over, everything added here.
	 */
	@Override
	public void onLoadResources() {
		this.mScene = new Scene(2);

		// hdpi assets are twice the pixel size, so each texture atlas is doubled; sprite sizes
		// below stay in the same layout units either way.
		if (G.hdpi) {
			TextureRegionFactory.setAssetBasePath("hdpi/");
			this.textureSize16 = 32; this.textureSize32 = 64; this.textureSize64 = 128; this.textureSize128 = 256; this.textureSize256 = 512; this.textureSize512 = 1024; this.textureSize1024 = 2048;
		} else {
			TextureRegionFactory.setAssetBasePath("mdpi/");
			this.textureSize16 = 16; this.textureSize32 = 32; this.textureSize64 = 64; this.textureSize128 = 128; this.textureSize256 = 256; this.textureSize512 = 512; this.textureSize1024 = 1024;
		}

		// ============================================ Background ============================================
		final Texture mBackgroundTx = new Texture(textureSize1024, textureSize512, TextureOptions.NEAREST);
		final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "fondo_2.png", 0, 0);
		// GL dithering is switched on in onInitDraw, which runs before this background sprite is
		// drawn.
		mBackgroundSp = new Sprite(0, 0, G.getX(960), G.getY(320), mBackgroundRg) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		this.mScene.getLayer(0).addEntity(mBackgroundSp);
		mEngine.getTextureManager().loadTexture(mBackgroundTx);

		// ======================================== Floor (if have) ========================================
		switch (G.level) {
			case 10: {
				final Texture mFloorTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro10.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(608), G.getY(211), G.getX(74), G.getY(64), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(758), G.getY(211), G.getX(74), G.getY(64), mFloorRg.clone()));
				mEngine.getTextureManager().loadTexture(mFloorTx);
			}
			break;
			case 11: {
				final Texture mFloorTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro11.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(784), G.getY(211), G.getX(64), G.getY(64), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(784), G.getY(129), G.getX(64), G.getY(64), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(784), G.getY(47), G.getX(64), G.getY(64), mFloorRg.clone()));
				mEngine.getTextureManager().loadTexture(mFloorTx);
			}
			break;
			case 12: {
				Texture mFloorTx = new Texture(textureSize64, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro12.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(682), G.getY(160), G.getX(76), G.getY(40), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(562), G.getY(160), G.getX(76), G.getY(40), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(802), G.getY(160), G.getX(76), G.getY(40), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(622), G.getY(90), G.getX(76), G.getY(40), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(742), G.getY(90), G.getX(76), G.getY(40), mFloorRg.clone()));
				// Level 12 also draws two tall posts at x 504 and 904, 32 by 200, matching the
				// static boxes of half size 16 by 100 centred at 520 and 920.
				Texture mFloor2Tx = new Texture(textureSize32, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion mFloor2Rg = TextureRegionFactory.createFromAsset(mFloor2Tx, this, "muro14.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(504), G.getY(75), G.getX(32), G.getY(200), mFloor2Rg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(904), G.getY(75), G.getX(32), G.getY(200), mFloor2Rg.clone()));
				mEngine.getTextureManager().loadTextures(mFloorTx, mFloor2Tx);
			}
			break;
			case 13: {
				final Texture mFloorTx = new Texture(textureSize16, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro13.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(652), G.getY(211), G.getX(16), G.getY(64), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(712), G.getY(211), G.getX(16), G.getY(64), mFloorRg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(772), G.getY(211), G.getX(16), G.getY(64), mFloorRg.clone()));
				mEngine.getTextureManager().loadTexture(mFloorTx);
			}
			break;
			case 14: {
				Texture mFloorTx = new Texture(textureSize32, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro14.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(904), G.getY(75), G.getX(32), G.getY(200), mFloorRg));
				Texture mFloor3Tx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				TextureRegion mFloor3Rg = TextureRegionFactory.createFromAsset(mFloor3Tx, this, "muro11.png", 0, 0);
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(504), G.getY(211), G.getX(64), G.getY(64), mFloor3Rg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(504), G.getY(133), G.getX(64), G.getY(64), mFloor3Rg.clone()));
				this.mScene.getLayer(0).addEntity(new Sprite(G.getX(504), G.getY(55), G.getX(64), G.getY(64), mFloor3Rg.clone()));
				mEngine.getTextureManager().loadTextures(mFloorTx, mFloor3Tx);
			}
			break;
		}

		// ============================================ Panels ============================================
		final Texture[] mWallTx = new Texture[15];
		this.mWallRg = new TextureRegion[15];
		byte i;
		for (i = 0; i < 15; i += 5) {
			mWallTx[i] = new Texture(textureSize32, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i] = TextureRegionFactory.createFromAsset(mWallTx[i], this, "ob" + i + ".png", 0, 0);
			mWallTx[i + 1] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i + 1] = TextureRegionFactory.createFromAsset(mWallTx[i + 1], this, "ob" + (i + 1) + ".png", 0, 0);
			mWallTx[i + 2] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i + 2] = TextureRegionFactory.createFromAsset(mWallTx[i + 2], this, "ob" + (i + 2) + ".png", 0, 0);
			mWallTx[i + 3] = new Texture(textureSize16, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i + 3] = TextureRegionFactory.createFromAsset(mWallTx[i + 3], this, "ob" + (i + 3) + ".png", 0, 0);
			mWallTx[i + 4] = new Texture(textureSize64, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i + 4] = TextureRegionFactory.createFromAsset(mWallTx[i + 4], this, "ob" + (i + 4) + ".png", 0, 0);
		}
		mEngine.getTextureManager().loadTextures(mWallTx);

		// ============================================ Soldiers ============================================
		final Texture[] mSoldierTx = new Texture[2];
		this.mSoldierRg = new TiledTextureRegion[2];
		mSoldierTx[0] = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSoldierRg[0] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[0], this, "d0.png", 0, 0, 4, 1);
		mSoldierTx[1] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSoldierRg[1] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[1], this, "d1.png", 0, 0, 3, 3);
		mEngine.getTextureManager().loadTextures(mSoldierTx);

		// ===================================== Mouse (Carriage and Ear) ===================================
		final Texture mCarriageTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mCarriageRg = TextureRegionFactory.createFromAsset(mCarriageTx, this, "cuerpo.png", 0, 0);
		// The carriage's bottom edge is at y 275 (235 + 40), the top of the floor body made in
		// createWorld.
		mCarriageSp = new Sprite(G.getX(60), G.getY(235), G.getX(70), G.getY(40), mCarriageRg);
		this.mScene.getLayer(0).addEntity(mCarriageSp);
		mEngine.getTextureManager().loadTexture(mCarriageTx);

		final Texture mEarTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mEarRg = TextureRegionFactory.createTiledFromAsset(mEarTx, this, "canon.png", 0, 0, 2, 2);
		// The rotation centre (0, 10) falls on layout point (104, 260), the pivot from which the
		// aim angle is measured and grenades are launched.
		mEarSp = new TiledSprite(G.getX(104), G.getY(250), G.getX(48), G.getY(20), mEarRg);
		mEarSp.setRotationCenter(0, G.getY(10));
		this.mScene.getLayer(0).addEntity(mEarSp);
		mEngine.getTextureManager().loadTexture(mEarTx);

		// ============================================ Grenade ============================================
		final Texture mGrenadeTx = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mGrenadeRg = TextureRegionFactory.createFromAsset(mGrenadeTx, this, "granada.png", 0, 0);
		// Grenade sprites start off-screen at x = -1000; handleGame calls reset() on them to send
		// them back there.
		mGrenadeSp = new Sprite[3];
		for (i = 0; i < 3; i++) {
			mGrenadeSp[i] = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
			// Scaling pivots on the centre, 8 being half of the 16-unit sprite size.
			mGrenadeSp[i].setScaleCenter(G.getX(8), G.getY(8));
			this.mScene.getLayer(0).addEntity(mGrenadeSp[i]);
		}

		// The 7 by 2 grid gives tiles 0 to 13; 13 is the cap handleGame uses while the explosion
		// plays.
		final Texture mExplosionTx = new Texture(textureSize512, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mExplosionRg = TextureRegionFactory.createTiledFromAsset(mExplosionTx, this, "explosion.png", 0, 0, 7, 2);
		mExplosionSp = new TiledSprite[3];
		for (i = 0; i < 3; i++) {
			mExplosionSp[i] = new TiledSprite(-1000, 0, G.getX(58), G.getY(52), mExplosionRg.clone());
			this.mScene.getLayer(0).addEntity(mExplosionSp[i]);
		}
		mEngine.getTextureManager().loadTexture(mExplosionTx);

		// Four death animations, all 3 by 3 grids; createSoldier assigns 1 or 2 to sheet-0
		// soldiers and 0 or 3 to sheet-1 soldiers, and handleGame shows tiles 1 to 8 of them.
		final Texture[] mExploSoldTx = new Texture[4];
		this.mExploSoldRg = new TiledTextureRegion[4];
		mExploSoldTx[0] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mExploSoldRg[0] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[0], this, "explo0.png", 0, 0, 3, 3);
		for (i = 1; i < 4; i++) {
			mExploSoldTx[i] = new Texture(textureSize256, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mExploSoldRg[i] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[i], this, "explo" + i + ".png", 0, 0, 3, 3);
		}
		mEngine.getTextureManager().loadTextures(mExploSoldTx);

		// ================================================ HUD ================================================
		final Texture mBlackTx = new Texture(textureSize16, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "black.png", 0, 0);
		// Full-screen backdrop for the result screen; it is added first to the HUD so it draws
		// beneath the other HUD entities, and endGame is what makes it visible.
		mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);
		mEngine.getTextureManager().loadTexture(mBlackTx);

		final Texture mBarProTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBarProRg = TextureRegionFactory.createFromAsset(mBarProTx, this, "barra_progreso.png", 0, 0);
		mBarProSp = new Sprite(G.getX(40), G.getY(290), G.getX(128), G.getY(16), mBarProRg);
		mEngine.getTextureManager().loadTexture(mBarProTx);

		final Texture mBarTx = new Texture(textureSize256, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mBarRg = TextureRegionFactory.createFromAsset(mBarTx, this, "barra.png", 0, 0);
		// The fill bar sits 3 units inside the frame drawn by mBarProSp; handleGame changes its
		// width from 0 to 122 to show the current throw power.
		mBarSp = new Sprite(G.getX(43), G.getY(293), G.getX(122), G.getY(10), mBarRg);
		mEngine.getTextureManager().loadTexture(mBarTx);

		final Texture mPauseTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this, "pause.png", 0, 0, 2, 1);
		mPauseSp = new TiledSprite(G.getX(420), G.getY(278), G.getX(40), G.getY(40), mPauseRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				// Toggles on touch down only; unregistering handleGame freezes physics, countdowns
				// and camera together, and onSceneTouchEvent ignores input while pause is set.
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					pause = !pause;
					if (pause) {
						mEngine.unregisterUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(1);
					} else {
						mEngine.registerUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(0);
					}
					// Index 5 is the button sound; every play in this class is guarded because
					// mSounds is null when sound loading failed.
					if (mSounds != null) mSounds[5].play();
				}
				return true;
			}
		};
		mEngine.getTextureManager().loadTexture(mPauseTx);

		final Texture mResetTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this, "reset.png", 0, 0);
		mResetSp = new Sprite(G.getX(360), G.getY(278), G.getX(40), G.getY(40), mResetRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				// isFinishing stops a second touch from starting another activity while this one
				// is closing; starting World2 again replays the same G.level.
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && !isFinishing()) {
					if (mSounds != null) mSounds[5].play();
					mResetSp.setAlpha(0.5f);
					startActivity(new Intent(World2.this, World2.class));
					finish();
				}
				return true;
			}
		};
		// Alpha blending lets the setAlpha(0.5f) press feedback show; the menu and next buttons
		// are set up the same way.
		mResetSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mEngine.getTextureManager().loadTexture(mResetTx);

		final Texture mMenuTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mMenuRg = TextureRegionFactory.createFromAsset(mMenuTx, this, "men.png", 0, 0);
		mMenuSp = new Sprite(G.getX(300), G.getY(278), G.getX(40), G.getY(40), mMenuRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && !isFinishing()) {
					if (mSounds != null) mSounds[5].play();
					mMenuSp.setAlpha(0.5f);
					startActivity(new Intent(World2.this, Menu.class));
					finish();
				}
				return true;
			}
		};
		mMenuSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mEngine.getTextureManager().loadTexture(mMenuTx);

		final Texture mNextTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this, "cont.png", 0, 0);
		// Created off-screen; endGame moves it into view only on a win.
		mNextSp = new Sprite(-1000, 0, G.getX(60), G.getY(60), mNextRg) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && !isFinishing()) {
					if (mSounds != null) mSounds[5].play();
					mNextSp.setAlpha(0.5f);
					// G.level is incremented before the check, so from level 14 the value becomes
					// 15 and World3 is started instead of another World2.
					if (++G.level < 15) {
						startActivity(new Intent(World2.this, World2.class));
					} else {
						startActivity(new Intent(World2.this, World3.class));
					}
					finish();
				}
				return true;
			}
		};
		mNextSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mEngine.getTextureManager().loadTexture(mNextTx);

		final Texture mLevelTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontLv = new Font(mLevelTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20), true, Color.rgb(60, 60, 60));
		// Shows the level within this group, for example G.level 12 prints "Level  3_3".
		mLevel = new Text(G.getX(10), G.getY(10), mFontLv, "Level  3_" + (G.level - 9));
		mEngine.getTextureManager().loadTextures(mLevelTx);
		mEngine.getFontManager().loadFont(mFontLv);

		final Texture mPowerTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontPw = new Font(mPowerTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20), true, Color.rgb(60, 60, 60));
		// Hint text, made visible by handleGame only while a thrown grenade can still be split.
		mPower = new Text(G.getX(310), G.getY(60), mFontPw, "TAP to divide!");
		mEngine.getTextureManager().loadTextures(mPowerTx);
		mEngine.getFontManager().loadFont(mFontPw);

		// Ammo icons share the grenade region and are placed at x 10, 26 and 42; handleGame hides
		// one per throw with reset(), which returns it to the x = -1000 it was constructed at.
		mShootSp = new Sprite[3];
		for (i = 0; i < 3; i++) {
			mShootSp[i] = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
			mShootSp[i].setPosition(G.getX(i * 16 + 10), G.getY(42));
		}
		mEngine.getTextureManager().loadTexture(mGrenadeTx);

		final Texture mSucceedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontSd = new Font(mSucceedTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50), true, Color.WHITE);
		mSucceed = new Text(-1000, 0, mFontSd, "SUCCEED", HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mSucceedTx);
		mEngine.getFontManager().loadFont(mFontSd);

		final Texture mStarTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mStarRg = TextureRegionFactory.createFromAsset(mStarTx, this, "star.png", 0, 0);
		mStarSp = new Sprite[3];
		for (i = 0; i < 3; i++) {
			mStarSp[i] = new Sprite(-1000, 0, G.getX(64), G.getY(64), mStarRg.clone());
		}
		mEngine.getTextureManager().loadTexture(mStarTx);

		final Texture mFailedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontFd = new Font(mFailedTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50), true, Color.WHITE);
		mFailed = new Text(-1000, 0, mFontFd, "FAILED", HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mFailedTx);
		mEngine.getFontManager().loadFont(mFontFd);

		// ============================================ Sounds ============================================
		try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/tarde.ogg");
			mMusic.setLooping(true);
			// Music plays at a tenth of G.volume while every effect below uses G.volume itself.
			mMusic.setVolume(G.volume * 0.1f);
			mMusic.play();

			SoundFactory.setAssetBasePath("sounds/");
			this.mSounds = new Sound[14];
			// The index order is relied on elsewhere: getRandom(1.6, 4.4) picks among the screams
			// at 2 to 4, and getRandom(9.6, 12.4) among the impact sounds at 10 to 12.
			this.mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "throw.ogg"); // throw
			this.mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "explosion.ogg"); // explosion
			this.mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream0.ogg"); // scream
			this.mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream1.ogg"); // scream
			this.mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream2.ogg"); // scream
			this.mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "correct.ogg"); // button
			this.mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "star.ogg"); // stars
			this.mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg"); // Victory
			this.mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg"); // Game Over
			this.mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "angle.ogg"); // change angle
			this.mSounds[10] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "wood.ogg");
			this.mSounds[11] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "plastic.ogg");
			this.mSounds[12] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "concrete.ogg");
			this.mSounds[13] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "granada.ogg"); // grenade hit
			for (i = 0; i < mSounds.length; i++) {
				mSounds[i].setVolume(G.volume);
			}
		} catch (final Exception e) {
			mSounds = null;
		}
	}

	/**
	 * createWorld must run before the timer starts, since it fills walls, soldiers, grenade and
	 * auxs, which handleGame reads on every tick.
	 */
	@Override
	public Scene onLoadScene() {
		this.createWorld();
		mEngine.setScene(this.mScene);
		// Everything interactive is deferred by three seconds: until the runnable fires there is
		// no timer, contact listener, touch listener or HUD, and the camera stays on the targets
		// at centre 720.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// HUD entities draw in the order added, so the backdrop goes first and ends up
				// beneath the result texts, stars and buttons.
				mHUD.getTopLayer().addEntity(mBlackSp);
				mBlackSp.setVisible(false);
				mHUD.getTopLayer().addEntity(mBarSp);
				mHUD.getTopLayer().addEntity(mBarProSp);
				mHUD.getTopLayer().addEntity(mPauseSp); // not-scrollable
				mHUD.getTopLayer().addEntity(mResetSp); // not-scrollable
				mHUD.getTopLayer().addEntity(mMenuSp); // not-scrollable
				mHUD.getTopLayer().addEntity(mNextSp); // not-scrollable
				mHUD.getTopLayer().addEntity(mLevel);
				mHUD.getTopLayer().addEntity(mPower);
				mPower.setVisible(false);
				mHUD.getTopLayer().addEntity(mSucceed);
				mHUD.getTopLayer().addEntity(mFailed);
				byte i;
				for (i = 0; i < 3; i++) {
					mHUD.getTopLayer().addEntity(mShootSp[i]);
					mHUD.getTopLayer().addEntity(mStarSp[i]); // not-scrollable
				}
				// The HUD is attached to the camera, so these controls stay fixed on screen while
				// handleGame pans.
				mCamera.setHUD(mHUD);
				// Register HUD touch areas
				mCamera.getHUD().registerTouchArea(mPauseSp);
				mCamera.getHUD().registerTouchArea(mResetSp);
				mCamera.getHUD().registerTouchArea(mMenuSp);
				mCamera.getHUD().registerTouchArea(mNextSp);
				// Starting the timer also starts the first pan towards the cannon, since cameraWay
				// begins at 1.
				mEngine.registerUpdateHandler(handleGame);
				mWorld.setContactListener(mContacts);
				mScene.setOnSceneTouchListener(World2.this);
				System.gc();
				handler.removeCallbacks(this);
			}
		};
		handler.postDelayed(r, 3000);
		// Centre 720 shows the right half of the field, where the targets stand.
		this.mCamera.setCenter(G.getX(720), G.getY(160));
		return this.mScene;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private byte shoots = 3;
	/**
	 * Reused by killSoldier to hold the dying soldier's position.
	 */
	private final Vector2 killPos = new Vector2();
	// user data of the two touching bodies, sorted so the lower id comes first
	private int lowerBodyId, higherBodyId, swapBodyId;
	/**
	 * Runs inside mWorld.step. Body kinds are told apart by user data: -1 static, 0 to 14 a
	 * movable piece (its sprite id), 77 a blast body, 88 a grenade, and 99 plus the index for a
	 * soldier.
	 */
	private ContactListener mContacts = new ContactListener() {
		@Override
		public void beginContact(Contact c) {
			// Every body built in createWorld is given Integer user data, which is what these
			// casts depend on.
			lowerBodyId = (Integer) c.getFixtureA().getBody().getUserData();
			higherBodyId = (Integer) c.getFixtureB().getBody().getUserData();
			// Sorting lets each test below check a single order; for example a grenade (88)
			// touching soldier 1 (100) gives lower 88 and higher 100 whichever fixture comes
			// first.
			if (lowerBodyId > higherBodyId) {
				swapBodyId = higherBodyId;
				higherBodyId = lowerBodyId;
				lowerBodyId = swapBodyId;
			}
			// toSound is a cooldown in ticks: its start value of 30 keeps the first settling of
			// the stacks silent, and each sound played here blocks others for 20 or 10 ticks.
			if (toSound == 0) {
				if (lowerBodyId == -1 && higherBodyId < 15) { // static object against a wall piece
					toSound = 20;
					// getRandom(9.6, 12.4) rounds a value in that range to 10, 11 or 12, about
					// 32%, 36% and 32% of the time.
					if (mSounds != null) mSounds[getRandom(9.6, 12.4)].play();
				}
				// With sorted ids, a higher id of 88 means the other body is a static, a piece, a
				// blast body or another grenade.
				if (higherBodyId == 88) { // grenade against object
					toSound = 10;
					if (mSounds != null) mSounds[13].play();
				}
			}
			if (higherBodyId > 98) { // something hit a soldier
				// When two soldiers touch, both are checked. killSoldier decides whether the hit
				// was hard enough.
				killSoldier(higherBodyId - 99);
				if (lowerBodyId > 98) killSoldier(lowerBodyId - 99);
			}
		}
		@Override
		public void endContact(Contact contact) {
		}
		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
		@Override
		public void preSolve(Contact contact, Manifold manifold) {
		}
	};
	/**
	 * Definitions and shapes shared by every create method; each call overwrites only the fields
	 * it sets, so values such as density and restitution carry over to later bodies.
	 */
	private final BodyDef bodyDef = new BodyDef();
	private final FixtureDef fixt = new FixtureDef();
	/**
	 * Index 0 is the grenade that is thrown; 1 and 2 join it only when a throw is split.
	 */
	private Body[] grenade;
	private final PolygonShape poly = new PolygonShape();
	private final CircleShape circle = new CircleShape();
	/**
	 * toASoldier counts ticks up to 4 between animation frames; the two tile counters advance each
	 * time it wraps.
	 */
	private byte toASoldier = 0, fourFrameTile = 0, nineFrameTile = 0;
	private byte toSound = 30;
	/**
	 * toEnd counts ticks down to endGame, 0 meaning no countdown; power is the launch speed, 0 to
	 * 122 units per second.
	 */
	private short toEnd = 0, power = 0;
	/**
	 * Fires 30 times a second, and each firing takes eight 1/30 s physics steps, so the simulation
	 * advances 8/30 s per tick.
	 */
	private final TimerHandler handleGame = new TimerHandler(1.0f / 30.0f, true, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			byte i;
			for (i = 0; i < 8; i++) {
				mWorld.step(1.0f / 30.0f, 8, 3);
			}
			if (toSound > 0) {
				toSound--;
			}
			// endGame runs once, on the tick the count reaches zero: 180 ticks (6 s) after the
			// last grenade is used, or 80 ticks after the last soldier is killed.
			if (toEnd > 0) {
				if (--toEnd == 0) {
					endGame();
				}
			}
			// Power only cycles while the camera rests on the cannon: it rises by 2 each tick and
			// wraps from 124 back to 0, so one sweep through its 62 values takes about 2 s.
			if (cameraCenter == 240) {
				power += 2;
				if (power > 122) {
					power = 0;
				}
				// The texture region is cut to the same width, doubled on hdpi where the asset is
				// twice the size, so the bar image is cropped rather than stretched.
				mBarSp.getTextureRegion().setWidth(G.hdpi ? power * 2 : power);
				mBarSp.setWidth(G.getX(power));
			}
			// A throw requested by onSceneTouchEvent happens here: grenade 0 starts 44 units from
			// the pivot (104, 260) along the aim and moves at power along it. For example angle
			// -0.785 and power 100 give a start near (135.1, 228.9) and a velocity near (70.7,
			// -70.7).
			if (throwin) {
				System.gc();
				float cos = (float) Math.cos(angle), sen = (float) Math.sin(angle);
				// Resetting all three grenade sprites clears the previous throw from view.
				mGrenadeSp[0].reset(); mGrenadeSp[1].reset(); mGrenadeSp[2].reset();
				grenade[0].setTransform(104.0f + 44.0f * cos, 260.0f + 44.0f * sen, 6.0f * (float) Math.random());
				grenade[0].setLinearVelocity(power * cos, power * sen);
				// cameraWay 2 pans towards the targets; the fuse is 90 ticks, 3 s.
				cameraWay = 2;
				toExplode = 90;
				// Ammo icons vanish from right to left; spending the last grenade starts the
				// 180-tick countdown unless one is already running, such as the 80-tick one after
				// a win.
				if (--shoots == 2) {
					mShootSp[2].reset();
				} else if (shoots == 1) {
					mShootSp[1].reset();
				} else if (shoots == 0) {
					mShootSp[0].reset();
					if (toEnd == 0) {
						toEnd = 180;
					}
				}
				if (mSounds != null) mSounds[0].play();
				isFlying = true;
				mPower.setVisible(true);
				grenade[0].setActive(true);
				throwin = false;
			}
			// Only moving pieces are synced to their sprites; a piece beyond x 1100, past the
			// 960-wide field, is switched off and its sprite stays where it was last placed.
			for (i = 0; i < walls.length; i++) {
				if (walls[i].isActive() && (walls[i].getLinearVelocity().len() > 0.01f || Math.abs(walls[i].getAngularVelocity()) > 0.001f)) {
					scratchPos = walls[i].getPosition();
					mWallSp[i].setPosition(G.getX(scratchPos.x - hWidths[i]), G.getY(scratchPos.y - hHeights[i]));
					mWallSp[i].setRotation(walls[i].getAngle() * toDeg);
					if (scratchPos.x > 1100.0f) { // cannot see, disable
						walls[i].setActive(false);
					}
				}
			}
			// The soldier animation advances every 4 ticks. fourFrameTile cycles the 4 frames of d0
			// and nineFrameTile the 9 frames of d1, matching their 4x1 and 3x3 tile grids.
			if (++toASoldier == 4) {
				toASoldier = 0;
				if (++fourFrameTile == 4) {
					fourFrameTile = 0;
				}
				if (++nineFrameTile == 9) {
					nineFrameTile = 0;
				}
			}
			for (i = 0; i < soldiers.length; i++) {
				if (soldiers[i].isActive()) {
					if (soldiers[i].getLinearVelocity().len() > 0.01f || Math.abs(soldiers[i].getAngularVelocity()) > 0.001f) {
						scratchPos = soldiers[i].getPosition();
						mSoldierSp[i].setPosition(G.getX(scratchPos.x - 17f), G.getY(scratchPos.y - 22f));
						mSoldierSp[i].setRotation(soldiers[i].getAngle() * toDeg);
					}
					// killSoldier runs inside the contact callback while the world is stepping and
					// only sets toGone to 8; the body is switched off here, between steps, and its
					// sprite moved off-screen.
					if (toGone[i] == 8) {
						soldiers[i].setActive(false);
						mSoldierSp[i].setPosition(-1000, 0);
					}
				}
				// On animation ticks a living soldier shows the shared frame for its sheet; a dead
				// one plays its death sheet from tile 1 to 8 as toGone falls from 8 to 1, and at 0
				// the death sprite is reset to its off-screen start.
				if (toASoldier == 0) {
					if (soldiers[i].isActive()) {
						if (nineFrameSoldier[i]) {
							mSoldierSp[i].setCurrentTileIndex(nineFrameTile);
						} else {
							mSoldierSp[i].setCurrentTileIndex(fourFrameTile);
						}
					} else {
						if (toGone[i] > 0) {
							mExploSoldSp[i].setCurrentTileIndex(9 - toGone[i]);
							toGone[i]--;
							if (toGone[i] == 0) {
								mExploSoldSp[i].reset();
							}
						}
					}
				}
			}
			// A tap during flight splits the grenade: the two extra bodies copy grenade 0's
			// position and angle, keep its vertical speed and get half and double its horizontal
			// speed. For example a velocity of (60, -20) gives (30, -20) and (120, -20).
			if (hasPower) {
				scratchPos.set(grenade[0].getPosition());
				grenade[1].setTransform(scratchPos, grenade[0].getAngle());
				grenade[2].setTransform(scratchPos, grenade[0].getAngle());
				scratchPos.set(grenade[0].getLinearVelocity());
				grenade[1].setLinearVelocity(scratchPos.x / 2.0f, scratchPos.y);
				grenade[2].setLinearVelocity(scratchPos.x * 2.0f, scratchPos.y);
				grenade[1].setAngularVelocity(2.5f);
				grenade[2].setAngularVelocity(2.5f);
				// The fuse restarts at 60 ticks from the moment of the split, and splitting is
				// allowed once per throw since isFlying is cleared.
				toExplode = 60;
				isFlying = false;
				mPower.setVisible(false);
				if (mSounds != null) mSounds[6].play();
				// With no grenades left, the end countdown restarts at 180 ticks from the split.
				if (shoots == 0) {
					toEnd = 180;
				}
				grenade[1].setActive(true);
				grenade[2].setActive(true);
				hasPower = false;
			}
			// toExplode runs from the fuse value down to -15: positive values track the grenades,
			// 0 detonates them, and -1 to -15 play the explosion; it then rests at -15 until the
			// next throw.
			if (toExplode > -15) {
				if (--toExplode > 0) {
					for (i = 0; i < 3; i++) {
						if (grenade[i].isActive()) {
							scratchPos = grenade[i].getPosition();
							mGrenadeSp[i].setPosition(G.getX(scratchPos.x - 8.0f), G.getY(scratchPos.y - 8.0f));
							mGrenadeSp[i].setRotation(grenade[i].getAngle() * toDeg);
						}
					}
				} else {
					if (toExplode == 0) {
						for (i = 0; i < 3; i++) {
							if (grenade[i].isActive()) {
								// Each live grenade is parked inactive at the cannon mouth for the
								// next throw, and its explosion sprite is centred on where it was,
								// 29 and 26 being half of the 58 by 52 sprite.
								scratchPos = grenade[i].getPosition();
								grenade[i].setActive(false);
								grenade[i].setTransform(104.0f + 44.0f * (float) Math.cos(angle), 260.0f + 44.0f * (float) Math.sin(angle), 6.0f * (float) Math.random());
								isFlying = false;
								mPower.setVisible(false);
								mGrenadeSp[i].reset();
								mExplosionSp[i].setCurrentTileIndex(0);
								mExplosionSp[i].setPosition(G.getX(scratchPos.x - 29f), G.getY(scratchPos.y - 26f));
								// Blast bodies 4i to 4i+3 belong to grenade i; they appear at the
								// blast point and are pushed right, left, down and up by a force
								// of 15000 each.
								for (int k = i * 4; k < i * 4 + 4; k++) {
									auxs[k].setTransform(scratchPos, 0.0f);
									auxs[k].setActive(true);
								}
								auxs[i * 4].applyForceToCenter(15000, 0, true);
								auxs[i * 4 + 1].applyForceToCenter(-15000, 0, true);
								auxs[i * 4 + 2].applyForceToCenter(0, 15000, true);
								auxs[i * 4 + 3].applyForceToCenter(0, -15000, true);
								if (mSounds != null) mSounds[1].play();
							}
						}
					} else {
						// The tile index is -toExplode capped at 13, the last of the 14 tiles;
						// sprites of grenades that did not explode are off-screen, so updating all
						// three is harmless.
						mExplosionSp[0].setCurrentTileIndex(Math.min(-toExplode, 13));
						mExplosionSp[1].setCurrentTileIndex(Math.min(-toExplode, 13));
						mExplosionSp[2].setCurrentTileIndex(Math.min(-toExplode, 13));
						// At -15 the blast ends: explosion sprites return off-screen, pending
						// forces are cleared and all 12 blast bodies are switched off.
						if (toExplode == -15) {
							mExplosionSp[0].reset();
							mExplosionSp[1].reset();
							mExplosionSp[2].reset();
							mWorld.clearForces();
							for (i = 0; i < 12; i++) {
								auxs[i].setActive(false);
							}
						}
					}
				}
			}
			// The pan moves 8 units per tick between centres 240 and 720, so a full pan takes 60
			// ticks, 2 s.
			if (cameraWay > 0) {
				if (cameraWay == 1) {
					cameraCenter -= 8;
					if (cameraCenter < 240) {
						cameraCenter = 240;
						cameraWay = 0;
					}
					mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
				} else {
					// Panning right from 240, the barrel steps through tiles 1, 2 and 3 on the
					// second, third and fourth ticks and returns to tile 0 when the pan ends at
					// 720.
					if (cameraCenter == 248) {
						mEarSp.setCurrentTileIndex(1);
					} else if (cameraCenter == 256) {
						mEarSp.setCurrentTileIndex(2);
					} else if (cameraCenter == 264) {
						mEarSp.setCurrentTileIndex(3);
					}
					cameraCenter += 8;
					if (cameraCenter > 720) {
						cameraCenter = 720;
						cameraWay = 0;
						mEarSp.setCurrentTileIndex(0);
					}
					mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
				}
			}
		}
	});

	/**
	 * cameraWay 0 means still, 1 panning to the cannon, 2 panning to the targets; toExplode at -15
	 * means no grenade is live.
	 */
	private byte cameraWay = 1, toExplode = -15;
	/**
	 * Camera centre in layout units; the exact values 240 and 720 are tested as the cannon view
	 * and the target view, and both pans land on them exactly.
	 */
	private short cameraCenter = 720;
	private boolean pause = false;
	/**
	 * isFlying marks a thrown grenade that can still be split; hasPower and throwin are one-tick
	 * requests consumed by handleGame.
	 */
	private boolean isFlying = false;
	private boolean hasPower = false;
	private boolean throwin = false;
	/**
	 * Aim angle in radians, kept between -1.3 and 0; angleBef is the last angle that played the
	 * aim sound and rotated the barrel.
	 */
	private float angle = 0.0f, angleBef = 0.0f;
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
		// Input counts only while unpaused, and only while a grenade remains or one is still in
		// flight.
		if (!pause && (shoots != 0 || isFlying)) {
			// A release acts by camera state: at the cannon it throws, during a flight it splits,
			// and at the target view it pans back once the fuse is below 30 ticks or idle; during
			// a pan with nothing in flight it does nothing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (cameraCenter == 240) {
					throwin = true;
				} else if (isFlying) {
					hasPower = true;
				} else if (cameraCenter == 720 && toExplode < 30) {
					System.gc();
					cameraWay = 1;
				}
			} else {
				// Any other action at the cannon aims with atan2 of the touch relative to the
				// pivot, negative above it since y grows down. For example a touch 100 right and
				// 100 above gives -0.785; a touch below gives a positive angle clamped to 0, and
				// anything steeper than -1.3 (about 74.5 degrees up) is clamped to -1.3.
				if (cameraCenter == 240) {
					angle = (float) Math.atan2(event.getY() - G.getY(260), event.getX() - G.getX(104));
					if (angle > 0) {
						angle = 0;
					} else if (angle < -1.3f) {
						angle = -1.3f;
					}
					// Sound and barrel rotation update only after the angle moves more than 0.05
					// rad from angleBef, but angle itself always takes the new value, so the throw
					// uses the exact aim even when the barrel lags slightly.
					if (angle < angleBef - 0.05 || angle > angleBef + 0.05) {
						if (mSounds != null) mSounds[9].play();
						angleBef = angle;
						mEarSp.setRotation(angle * toDeg);
						isFlying = false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Adds a fixed box with half sizes hw and hh centred at (px, py), tagged -1 for the contact
	 * listener; it has no sprite, as its scenery is drawn in onLoadResources.
	 */
	public void createStatic(float hw, float hh, float px, float py) {
		poly.setAsBox(hw, hh);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.StaticBody;
		Body b = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		b.createFixture(fixt);
		b.setUserData(-1);
	}

	/**
	 * Builds the movable piece in slot idBody with its sprite from mWallRg[idSprite]: a triangle
	 * for 4, 9 and 14, a circle of radius hw for 2, 7 and 12, a box otherwise. Callers must first
	 * size walls, mWallSp, hWidths and hHeights to hold idBody.
	 */
	public void createDynamic(float hw, float hh, float px, float py, int idSprite, int idBody) {
		if (idSprite == 4 || idSprite == 9 || idSprite == 14) {
			vxTri[0].set(0.0f, -hh);
			vxTri[1].set(hw, hh);
			vxTri[2].set(-hw, hh);
			poly.set(vxTri);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = poly;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		} else if (idSprite == 2 || idSprite == 7 || idSprite == 12) {
			circle.setRadius(hw);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		} else {
			poly.setAsBox(hw, hh);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = poly;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		}
		hWidths[idBody] = hw;
		hHeights[idBody] = hh;
		// The sprite covers 2hw by 2hh around the body centre; for example hw 8 and hh 32 at (540,
		// 243) give a 16 by 64 sprite at (532, 211).
		mWallSp[idBody] = new Sprite(G.getX(px - hw), G.getY(py - hh), G.getX(2 * hw), G.getY(2 * hh), mWallRg[idSprite].clone());
		this.mScene.getLayer(0).addEntity(mWallSp[idBody]);
		// Circles get lighter angular damping, 0.1 against 0.4, so they keep rolling longer.
		if (idSprite == 2 || idSprite == 7 || idSprite == 12) {
			walls[idBody].setAngularDamping(0.1f);
		} else {
			walls[idBody].setAngularDamping(0.4f);
		}
		// The sprite id, always below 15, is what marks a body as a piece in the contact listener.
		walls[idBody].setUserData(idSprite);
	}

	/**
	 * The body is a box with half sizes 9 by 20. Sprite 0 uses the 4-frame sheet and sprite 1 the
	 * 9-frame sheet, recorded in nineFrameSoldier. Each soldier gets one of two death animations
	 * at random, with its variant stored in toGone. User data idBody + 99 lets the contact
	 * listener recover the index.
	 */
	public void createSoldier(float px, float py, int idSprite, int idBody) {
		poly.setAsBox(9, 20);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		soldiers[idBody] = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		fixt.density = 0.0005f;
		soldiers[idBody].createFixture(fixt);
		if (idSprite == 0) {
			nineFrameSoldier[idBody] = false;
			// Both soldier sprites are offset 17 and 22 from the body centre, whatever their
			// width; handleGame uses the same offsets when syncing them.
			mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(34), G.getY(44), mSoldierRg[idSprite].clone());
			if (Math.random() > 0.5) {
				// Each death sprite's rotation centre equals the offset killSoldier subtracts for
				// that variant, for example 28 and 28 for variant 1, so the rotated death sprite
				// turns about the body's centre.
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(66), G.getY(48), mExploSoldRg[1].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(28));
				toGone[idBody] = 1;
			} else {
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(64), G.getY(63), mExploSoldRg[2].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(43));
				toGone[idBody] = 2;
			}
		} else {
			nineFrameSoldier[idBody] = true;
			mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(40), G.getY(44), mSoldierRg[idSprite].clone());
			if (Math.random() > 0.5) {
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(34), G.getY(40), mExploSoldRg[0].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(16), G.getY(20));
				toGone[idBody] = 0;
			} else {
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(62), G.getY(56), mExploSoldRg[3].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(31), G.getY(36));
				toGone[idBody] = 3;
			}
		}
		this.mScene.getLayer(0).addEntity(mSoldierSp[idBody]);
		this.mScene.getLayer(0).addEntity(mExploSoldSp[idBody]);
		soldiers[idBody].setAngularDamping(0.4f);
		soldiers[idBody].setUserData(idBody + 99);
	}

	/**
	 * Builds every body once per activity: the floor, three grenades, twelve blast bodies, then
	 * the level's statics, pieces and soldiers, with each level sizing its arrays before its
	 * create calls fill them. G.level must be 10 to 14, as other values leave walls and soldiers
	 * unset.
	 */
	public void createWorld() {
		// The floor box spans y 275 to 365, so its top at 275 is where the carriage sprite ends
		// and where soldiers centred at y 255 with half height 20 stand.
		createStatic(960, 45, 960, 320);
		grenade = new Body[3];
		byte i;
		for (i = 0; i < 3; i++) {
			circle.setRadius(6);
			bodyDef.position.x = -1000;
			bodyDef.position.y = 0;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			grenade[i] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			fixt.restitution = 0.1f;
			grenade[i].createFixture(fixt);
			grenade[i].setAngularDamping(0.4f);
			grenade[i].setUserData(88);
			grenade[i].setActive(false);
		}
		// Restitution goes back to 0 here because fixt is shared; without it every later body
		// would bounce like a grenade.
		fixt.restitution = 0.0f;
		auxs = new Body[12];
		for (i = 0; i < 12; i++) {
			circle.setRadius(6);
			// Blast bodies wait inactive at x -100 and are only moved and enabled at a detonation.
			bodyDef.position.x = -100;
			bodyDef.position.y = 0;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			auxs[i] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			auxs[i].createFixture(fixt);
			auxs[i].setAngularDamping(0.4f);
			auxs[i].setUserData(77);
			auxs[i].setActive(false);
		}
		int nWalls;
		switch (G.level) {
			case 10: {
				createStatic(37, 32, 645, 243);
				createStatic(37, 32, 795, 243);
				nWalls = 9;
				this.walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				// Level 10 repeats one unit three times: two posts 30 either side of centre, a
				// triangle roof (sprite 4, 9 or 14) on top, and a soldier on the floor between the
				// posts.
				createDynamic(8, 32, 540, 243, 8, 0);
				createDynamic(8, 32, 600, 243, 8, 1);
				createDynamic(38, 20, 570, 191, 4, 2);
				createDynamic(8, 32, 690, 243, 13, 3);
				createDynamic(8, 32, 750, 243, 13, 4);
				createDynamic(38, 20, 720, 191, 9, 5);
				createDynamic(8, 32, 840, 243, 3, 6);
				createDynamic(8, 32, 900, 243, 3, 7);
				createDynamic(38, 20, 870, 191, 14, 8);
				goal = 3;
				this.soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(570, 255, 1, 0);
				createSoldier(720, 255, 0, 1);
				createSoldier(870, 255, 1, 2);
				break;
			}
			case 11: {
				createStatic(32, 32, 816, 243);
				createStatic(32, 32, 816, 161);
				createStatic(32, 32, 816, 79);
				nWalls = 4;
				this.walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				// Level 11 stacks three fixed blocks at x 816, each carrying a plank, with a small
				// box on top; for example the plank centred at y 203 has its top at 195, where
				// soldier 1 centred at 175 stands.
				createDynamic(64, 8, 784, 203, 0, 0);
				createDynamic(64, 8, 784, 121, 5, 1);
				createDynamic(64, 8, 784, 39, 10, 2);
				createDynamic(16, 16, 816, 15, 11, 3);
				goal = 4;
				this.soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(752, 255, 1, 0);
				createSoldier(752, 175, 0, 1);
				createSoldier(752, 93, 1, 2);
				createSoldier(752, 11, 0, 3);
				break;
			}
			case 12: {
				// Level 12 builds five static triangles directly, one per 76 by 40 floor sprite;
				// for example the triangle at (720, 180) spans 682 to 758 and 160 to 200, the
				// sprite's bounds.
				vxTri[0].set(0.0f, -20.0f);
				vxTri[1].set(38.0f, 20.0f);
				vxTri[2].set(-38.0f, 20.0f);
				poly.set(vxTri);
				bodyDef.position.x = 720;
				bodyDef.position.y = 180;
				bodyDef.type = BodyDef.BodyType.StaticBody;
				Body b = mWorld.createBody(bodyDef);
				fixt.shape = poly;
				b.createFixture(fixt);
				b.setUserData(-1);
				vxTri[0].set(0.0f, -20.0f);
				vxTri[1].set(38.0f, 20.0f);
				vxTri[2].set(-38.0f, 20.0f);
				poly.set(vxTri);
				bodyDef.position.x = 600;
				bodyDef.position.y = 180;
				bodyDef.type = BodyDef.BodyType.StaticBody;
				b = mWorld.createBody(bodyDef);
				fixt.shape = poly;
				b.createFixture(fixt);
				b.setUserData(-1);
				vxTri[0].set(0.0f, -20.0f);
				vxTri[1].set(38.0f, 20.0f);
				vxTri[2].set(-38.0f, 20.0f);
				poly.set(vxTri);
				bodyDef.position.x = 840;
				bodyDef.position.y = 180;
				bodyDef.type = BodyDef.BodyType.StaticBody;
				b = mWorld.createBody(bodyDef);
				fixt.shape = poly;
				b.createFixture(fixt);
				b.setUserData(-1);
				vxTri[0].set(0.0f, -20.0f);
				vxTri[1].set(38.0f, 20.0f);
				vxTri[2].set(-38.0f, 20.0f);
				poly.set(vxTri);
				bodyDef.position.x = 660;
				bodyDef.position.y = 110;
				bodyDef.type = BodyDef.BodyType.StaticBody;
				b = mWorld.createBody(bodyDef);
				fixt.shape = poly;
				b.createFixture(fixt);
				b.setUserData(-1);
				vxTri[0].set(0.0f, -20.0f);
				vxTri[1].set(38.0f, 20.0f);
				vxTri[2].set(-38.0f, 20.0f);
				poly.set(vxTri);
				bodyDef.position.x = 780;
				bodyDef.position.y = 110;
				bodyDef.type = BodyDef.BodyType.StaticBody;
				b = mWorld.createBody(bodyDef);
				fixt.shape = poly;
				b.createFixture(fixt);
				b.setUserData(-1);
				// Each tall post's top is at 75, and a circle piece (sprite 7) of radius 16
				// centred at y 59 rests on it.
				createStatic(16, 100, 520, 175);
				createStatic(16, 100, 920, 175);
				nWalls = 2;
				this.walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(16, 16, 520, 59, 7, 0);
				createDynamic(16, 16, 920, 59, 7, 1);
				goal = 4;
				this.soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(600, 255, 1, 0);
				createSoldier(680, 255, 1, 1);
				createSoldier(760, 255, 0, 2);
				createSoldier(840, 255, 0, 3);
				break;
			}
			case 13: {
				createStatic(8, 32, 660, 243);
				createStatic(8, 32, 720, 243);
				createStatic(8, 32, 780, 243);
				nWalls = 8;
				this.walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				// Level 13 stacks a plank on three fixed posts (top 211), three posts on it, a
				// second plank, two posts and a triangle on top; soldiers stand on the floor, on
				// the first plank and on the second.
				createDynamic(68, 8, 720, 203, 10, 0);
				createDynamic(8, 32, 660, 163, 13, 1);
				createDynamic(8, 32, 720, 163, 8, 2);
				createDynamic(8, 32, 780, 163, 3, 3);
				createDynamic(68, 8, 720, 123, 5, 4);
				createDynamic(8, 32, 690, 83, 8, 5);
				createDynamic(8, 32, 750, 83, 13, 6);
				createDynamic(38, 20, 720, 31, 14, 7);
				goal = 5;
				this.soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(720, 95, 0, 0);
				createSoldier(690, 255, 1, 1);
				createSoldier(750, 255, 0, 2);
				createSoldier(690, 175, 0, 3);
				createSoldier(750, 175, 1, 4);
				break;
			}
			case 14: {
				createStatic(16, 100, 920, 175);
				createStatic(32, 32, 536, 243);
				createStatic(32, 32, 536, 165);
				createStatic(32, 32, 536, 87);
				nWalls = 4;
				this.walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				// The 400-tall piece spans y -345 to 55, rising above the view, and rests on the
				// top fixed block at 536, whose top edge is at 55.
				createDynamic(8, 200, 512, -145, 3, 0);
				createDynamic(8, 32, 630, 243, 3, 1);
				createDynamic(8, 32, 730, 243, 8, 2);
				createDynamic(8, 32, 830, 243, 13, 3);
				goal = 6;
				this.soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(630, 191, 0, 0);
				createSoldier(730, 191, 0, 1);
				createSoldier(830, 191, 0, 2);
				createSoldier(680, 255, 1, 3);
				createSoldier(780, 255, 1, 4);
				createSoldier(906, 55, 1, 5);
				break;
			}
		}
		// Fixtures hold their own copies of shapes, so the shared shapes are freed once every body
		// exists; no create method may run after this point.
		poly.dispose();
		circle.dispose();
	}

	/**
	 * Called from beginContact for each soldier in a contact. A hit counts only if that soldier's
	 * own speed is above 14 and its death sprite is still off-screen (x < 0), so each soldier is
	 * counted once; the last kill sets toEnd to 80, replacing any running countdown.
	 */
	public void killSoldier(int id) {
		if (soldiers[id].getLinearVelocity().len() > 14.0f && mExploSoldSp[id].getX() < 0) {
			if (--goal == 0) {
				toEnd = 80;
			}
			// toGone still holds the death variant here, so the switch picks its offset before
			// toGone is overwritten with 8.
			killPos.set(soldiers[id].getPosition());
			switch (toGone[id]) {
				case 0:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 16f), G.getY(killPos.y - 20f));
				break;
				case 1:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 28f), G.getY(killPos.y - 28f));
				break;
				case 2:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 28f), G.getY(killPos.y - 43f));
				break;
				case 3:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 31f), G.getY(killPos.y - 36f));
				break;
			}
			mExploSoldSp[id].setRotation(soldiers[id].getAngle() * toDeg);
			toGone[id] = 8;
			// getRandom(1.6, 4.4) picks scream 2, 3 or 4.
			if (mSounds != null) mSounds[getRandom(1.6, 4.4)].play();
		}
	}

	/**
	 * Rounds a uniform value in [inf, sup) to the nearest integer; with ends at .6 and .4 the
	 * outer results come up about as often as the middle one, for example (1.6, 4.4) gives 2, 3
	 * and 4 about 32%, 36% and 32% of the time.
	 */
	public int getRandom(double inf, double sup) {
		return (int) Math.round((sup - inf) * Math.random() + inf);
	}

	/**
	 * Shows the result screen on the UI thread: the timer is removed first so no tick runs
	 * afterwards, the play HUD moves off-screen, and menu and reset grow to 60. goal at this
	 * moment decides win or loss.
	 */
	public void endGame() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEngine.unregisterUpdateHandler(handleGame);
				mBlackSp.setVisible(true);
				mLevel.setPosition(-1000, 0);
				mShootSp[0].reset();
				mShootSp[1].reset();
				mShootSp[2].reset();
				mBarProSp.setPosition(-1000, 0);
				mBarSp.setPosition(-1000, 0);
				mPauseSp.setPosition(-1000, 0);
				mMenuSp.setWidth(G.getX(60));
				mMenuSp.setHeight(G.getY(60));
				mResetSp.setWidth(G.getX(60));
				mResetSp.setHeight(G.getY(60));
				if (goal == 0) { // Victory!!!
					// The rotation centre of the text is half its size, so subtracting it centres
					// SUCCEED on (240, 80).
					mSucceed.setPosition(G.getX(240) - mSucceed.getRotationCenterX(), G.getY(80) - mSucceed.getRotationCenterY());
					mMenuSp.setPosition(G.getX(130), G.getY(220));
					mResetSp.setPosition(G.getX(210), G.getY(220));
					mNextSp.setPosition(G.getX(290), G.getY(220));
					if (mSounds != null) mSounds[7].play();
					// The title shrinks from 1.5 to 1 over 1.2 s; then star one appears, star two
					// 0.5 s later if shoots > 0 and star three another 0.5 s later if shoots > 1,
					// so stars equal grenades left plus one.
					mSucceed.addShapeModifier(
						new ScaleModifier(1.2f, 1.5f, 1.0f, new IShapeModifier.IShapeModifierListener() {
							@Override
							public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pShape) {
								mStarSp[0].setPosition(G.getX(114), G.getY(130));
								if (mSounds != null) mSounds[6].play();
								if (shoots > 0) {
									mStarSp[0].addShapeModifier(
										new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener() {
											@Override
											public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pShape) {
												mStarSp[1].setPosition(G.getX(208), G.getY(130));
												if (mSounds != null) mSounds[6].play();
												if (shoots > 1) {
													mStarSp[1].addShapeModifier(
														new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener() {
															@Override
															public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pShape) {
																mStarSp[2].setPosition(G.getX(302), G.getY(130));
																if (mSounds != null) mSounds[6].play();
															}
														}
													));
												}
											}
										}
									));
								}
							}
						}
					));
					// Progress is one character per level indexed by G.level: '2', '3' or '4' for
					// one to three stars, and '1' unlocks a next level still at '0'. Unlocking
					// stops at index 24.
					char[] st = G.stages.toCharArray();
					if (shoots == 0) {
						st[G.level] = '2';
					} else if (shoots == 1) {
						st[G.level] = '3';
					} else {
						st[G.level] = '4';
					}
					if (G.level < 24) {
						if (st[G.level + 1] == '0') {
							st[G.level + 1] = '1';
						}
					}
					SharedPreferences settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
					G.stages = String.valueOf(st);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("stages", G.stages);
					editor.commit();
				} else {
					// On a loss FAILED is centred on (240, 110) and scaled in, and only menu and
					// reset are offered.
					mFailed.setPosition(G.getX(240) - mFailed.getRotationCenterX(), G.getY(110) - mFailed.getRotationCenterY());
					mFailed.addShapeModifier(new ScaleModifier(1.5f, 1.5f, 1.0f));
					mMenuSp.setPosition(G.getX(170), G.getY(180));
					mResetSp.setPosition(G.getX(250), G.getY(180));
					if (mSounds != null) mSounds[8].play();
				}
			}
		});
	}

	@Override
	public void onLoadComplete() {
	}

	/**
	 * Music pauses and resumes with the activity; mMusic stays null if creating it failed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMusic != null) {
			mMusic.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMusic != null) {
			mMusic.resume();
		}
	}

	/**
	 * Frees the native Box2D world after the engine scene's child scene, touch areas and update
	 * handlers are cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();
		mWorld.dispose();
		System.gc();
	}

	/**
	 * Back ends the whole process at once rather than returning to an earlier activity.
	 */
	@Override
	public void onBackPressed() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
