/*
 * Runs one level (20 to 24) of a grenade-throwing physics game on AndEngine and Box2D: it loads
 * textures, sounds and fonts, builds the level's bodies and sprites, and then drives everything
 * from a 30 Hz update handler. Touch input only sets shared fields (angle, throwin, cameraWay),
 * and the update handler acts on them on its next tick. That handler steps the world, copies body
 * positions onto sprites, and runs the power bar, camera pan, grenade fuse and explosion as
 * counters. Box2D contacts call killSoldier, which lowers goal. When toEnd runs out, endGame shows
 * the result and saves progress to shared preferences.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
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

public class World4 extends BaseGameActivity implements Scene.IOnSceneTouchListener
{
	private Music mMusic = null;
	private Sound mSounds[];
	private Scene mScene;
	private Camera mCamera;
	final HUD mHUD = new HUD();
	
	/**
	 * Used first as the gravity vector (0, 5) when mWorld is built just below, so it must be
	 * declared before mWorld; after that it serves as a scratch holder for body positions.
	 * Positive y points down, as screen y does.
	 */
	private Vector2 scratchPos = new Vector2(0, 5);
	private Vector2[] vxTri = {new Vector2(), new Vector2(), new Vector2()};
	private final World mWorld = new World(scratchPos, true);
	/**
	 * Radians to degrees (180/π), used because Box2D angles are in radians and sprite rotation is
	 * in degrees.
	 */
	private final float toDeg = 57.29578f;
	/**
	 * poly, circle, bodyDef and fixt are reused for every body built in createWorld; each is
	 * reconfigured before every createBody/createFixture call.
	 */
	private final PolygonShape poly = new PolygonShape();
	private final CircleShape circle = new CircleShape();
	private final BodyDef bodyDef = new BodyDef();
	private final FixtureDef fixt = new FixtureDef();
	
	/**
	 * Throws left; the game loop decrements it on each throw, and endGame turns what is left into
	 * stars (0 left gives one star, 2 or more give three).
	 */
	private byte shoots = 3;
	private final Vector2 killPos = new Vector2();
	private Body grenade;
	private Body walls[];
	private float hWidths[],
				  hHeights[];
	private Body soldiers[];
	private byte goal;
	private boolean nineFrameSoldier[];
	/**
	 * Holds two things in turn: first the explosion variant 0..3 picked in createSoldier, which
	 * killSoldier uses to choose offsets, then a frame countdown from 8 down to 0 once the soldier
	 * dies.
	 */
	private byte toGone[];
	/**
	 * Scratch fields for the contact callback, which runs during mWorld.step on the update thread.
	 */
	private int lowId, highId, swapId;
	/**
	 * Body user data tells bodies apart here: -1 static, 0..14 wall sprite id, 77 explosion
	 * helper, 88 grenade, 99+n soldier n.
	 */
	private ContactListener mContacts = new ContactListener()
	{		
		@Override
		public void beginContact(Contact c)
		{
			lowId = (Integer) c.getFixtureA().getBody().getUserData();
			highId = (Integer) c.getFixtureB().getBody().getUserData();
			
			// Orders the pair so that lowId <= highId, so each check below needs only one
			// orientation: a static (-1) is always lowId, and a soldier hit by the grenade leaves
			// 88 in lowId.
			if(lowId > highId)
			{
				swapId = highId;
				highId = lowId;
				lowId = swapId;
			}
			
			// toSound is a cooldown in ticks, so a burst of contacts plays one sound at most.
			if(toSound == 0)
			{
				// A wall piece touching a static body: getRandom(9.6, 12.4) rounds to 10, 11 or
				// 12, one of the three material sounds, then sound is muted for 20 ticks.
				if(lowId == -1 && highId < 15)
				{
					toSound = 20;
					if(mSounds != null) mSounds[getRandom(9.6, 12.4)].play();
				}
				// Grenade touching anything except a soldier (a soldier's id would be highId),
				// with a 10-tick cooldown.
				if(highId == 88)
				{
					toSound = 10;
					if(mSounds != null) mSounds[13].play();
				}
			}
			
			// Soldier ids start at 99, so 99 maps to index 0; killSoldier itself decides from the
			// speed whether the hit kills.
			if(highId > 98)
				killSoldier(highId - 99);
			if(lowId > 98)
				killSoldier(lowId - 99);
		}
		
		@Override
		public void endContact(Contact contact) {}
		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {}
		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {}
	};
	private Body[] auxs;
	
	private byte toASoldier = 0;
	private byte fourFrameTile = 0;
	private byte nineFrameTile = 0;
	
	/**
	 * Starts at 30 so contacts while the level settles make no sound for the first 30 ticks.
	 */
	private byte toSound = 30;
	/**
	 * Ticks until endGame; 0 means no end pending. It is set to 180 after the last throw and to 80
	 * when the last soldier dies.
	 */
	private short toEnd = 0;
	private short power = 0;
	/**
	 * Main game loop, run every 1/30 s from the time onLoadScene's delayed runnable registers it;
	 * pausing unregisters it, which freezes everything below.
	 */
	private final TimerHandler handleGame = new TimerHandler(1/30f, true,
		new ITimerCallback()
		{
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler)
			{			
				// Each tick runs 8 Box2D steps of 1/30 s, 8 velocity and 3 position iterations
				// each, so physics runs well ahead of the 30 Hz tick.
				for(byte i = 0; i < 8; i++)
					mWorld.step(1/30f, 8, 3);
				
				if(toSound > 0)
					toSound--;
				
				if(toEnd > 0)
					if(--toEnd == 0)
						endGame();
				
				// The power bar only fills while the camera sits on the launcher. It climbs by 2
				// per tick: 0, 2, …, 122, then 124 wraps to 0, so a full cycle takes 62 ticks.
				if(cameraCenter == 240)
				{
					power += 2;
					if(power > 122) power = 0;
					mBarSp.getTextureRegion().setWidth(G.hdpi ? power * 2 : power); mBarSp.setWidth(G.getX(power));
				}
				// Set by onSceneTouchEvent on finger-up; the throw itself happens here on the
				// update thread, which keeps the physics calls out of the touch callback.
				if(throwin)
				{
					System.gc();
					
					float cosAngle = (float) Math.cos(angle);
					float sinAngle = (float) Math.sin(angle);
					
					mGrenadeSp.reset();
					// Places the grenade 44 units from the launcher pivot (104, 260) along the
					// aim; with angle -0.5 that gives about (142.6, 238.9). Its speed equals the
					// current power.
					grenade.setTransform(104 + 44*cosAngle, 260 + 44*sinAngle, 6*(float) Math.random());
					grenade.setLinearVelocity(power*cosAngle, power*sinAngle);
					
					// Starts the pan back to the targets and a 90-tick fuse (3 s at 30 ticks per
					// second).
					cameraWay = 2;
					toExplode = 90;
					
					// reset() puts each ammo icon back at its construction position, x = -1000,
					// which hides one icon per throw. After the last throw the level ends 180
					// ticks later unless an end is already pending.
					if(--shoots == 2)
						mShootSp[2].reset();
					else if(shoots == 1)
						mShootSp[1].reset();
					else if(shoots == 0)
					{
						mShootSp[0].reset();
						if(toEnd == 0) toEnd = 180;
					}
					if(mSounds != null) mSounds[0].play();
					grenade.setActive(true);
					throwin = false;
				}
				
				// Wall sprites are only moved while their body is moving, above a small velocity
				// threshold; a body pushed past x = 1100 is deactivated and its sprite stays where
				// it last was.
				for(byte i = 0; i < walls.length; i++)
				{
					if(walls[i].isActive() && (walls[i].getLinearVelocity().len() > 0.01f || Math.abs(walls[i].getAngularVelocity()) > 0.001f))
					{
						scratchPos = walls[i].getPosition();
						mWallSp[i].setPosition(G.getX(scratchPos.x - hWidths[i]), G.getY(scratchPos.y - hHeights[i]));
						mWallSp[i].setRotation(walls[i].getAngle()*toDeg);
						if(scratchPos.x > 1100) walls[i].setActive(false);
					}
				}
				
				// Soldier frames advance every 4 ticks. fourFrameTile cycles through the 4 tiles of
				// d0, nineFrameTile through the 9 tiles of d1.
				if(++toASoldier == 4)
				{
					toASoldier = 0;
					if(++fourFrameTile == 4) fourFrameTile = 0;
					if(++nineFrameTile == 9) nineFrameTile = 0;
				}

				// Soldier sprites follow their bodies with offsets (17, 22) taken from the sprite
				// size. A soldier that falls below y = 320 is deactivated.
				for(byte i = 0; i < soldiers.length; i++)
				{
					if(soldiers[i].isActive())
					{
						if(soldiers[i].getLinearVelocity().len() > 0.01f || Math.abs(soldiers[i].getAngularVelocity()) > 0.001f)
						{
							scratchPos = soldiers[i].getPosition();
							mSoldierSp[i].setPosition(G.getX(scratchPos.x - 17), G.getY(scratchPos.y - 22));
							mSoldierSp[i].setRotation(soldiers[i].getAngle()*toDeg);
							if(scratchPos.y > 320) soldiers[i].setActive(false);
						}
						// A kill in killSoldier sets 8, so on the next tick the body is switched
						// off and its walk sprite is moved off-screen.
						if(toGone[i] == 8)
						{
							soldiers[i].setActive(false);
							mSoldierSp[i].setPosition(-1000, 0);
						}
					}
					
					if(toASoldier == 0)
					{
						if(soldiers[i].isActive())
						{
							if(nineFrameSoldier[i])	mSoldierSp[i].setCurrentTileIndex(nineFrameTile);
							else		mSoldierSp[i].setCurrentTileIndex(fourFrameTile);
						}
						else if(toGone[i] > 0)
						{
							// Steps the death animation every 4th tick: toGone 8 shows tile 1, and
							// toGone 1 shows tile 8; at 0 the explosion sprite is reset
							// off-screen.
							mExploSoldSp[i].setCurrentTileIndex(9 - toGone[i]);
							if(--toGone[i] == 0)
								mExploSoldSp[i].reset();
						}
					}
				}
				
				// toExplode is the fuse and explosion timer: values above 0 count down the flight,
				// 0 is the blast, -1..-14 play explosion tiles, and -15 means idle, which also
				// stops the countdown.
				if(toExplode > -15)
				{
					if(--toExplode > 0)
					{
						scratchPos = grenade.getPosition();
						mGrenadeSp.setPosition(G.getX(scratchPos.x - 8), G.getY(scratchPos.y - 8));
						mGrenadeSp.setRotation(grenade.getAngle()*toDeg);
					}
					else if(toExplode == 0)
					{
						// The blast point is read before the grenade is moved back to the launch
						// spot and switched off for the next throw.
						scratchPos = grenade.getPosition();
						grenade.setActive(false);
						grenade.setTransform(104 + 44*(float) Math.cos(angle), 260 + 44*(float) Math.sin(angle), 6*(float) Math.random());
						mGrenadeSp.reset();
						mExplosionSp.setCurrentTileIndex(0);
						mExplosionSp.setPosition(G.getX(scratchPos.x - 29), G.getY(scratchPos.y - 26));
						
						// Eight small helper bodies appear at the blast point and are pushed in 8
						// directions (diagonals, horizontal, vertical) with a force of 1.5e6; they
						// knock walls and soldiers around, which can reach killSoldier's speed
						// check.
						for(byte i = 0; i < 8; i++)
							{auxs[i].setTransform(scratchPos, 0); auxs[i].setActive(true);}
						
						auxs[0].applyForceToCenter( 1500000, -1500000, true);
						auxs[1].applyForceToCenter(-1500000, -1500000, true);
						auxs[2].applyForceToCenter( 1500000,  1500000, true);
						auxs[3].applyForceToCenter(-1500000,  1500000, true);
						auxs[4].applyForceToCenter( 1500000,        0, true);
						auxs[5].applyForceToCenter(-1500000,        0, true);
						auxs[6].applyForceToCenter(       0,  1500000, true);
						auxs[7].applyForceToCenter(       0, -1500000, true);
						if(mSounds != null) mSounds[1].play();
					}
					else
					{
						// Tick -1 shows tile 1, and tile 13 is the last of the 7x2 sheet. At -15
						// the explosion sprite is hidden, pending forces are cleared and the
						// helpers are switched off.
						mExplosionSp.setCurrentTileIndex(Math.min(-toExplode, 13));
						if(toExplode == -15)
						{
							mExplosionSp.setPosition(-1000, 0);
							mWorld.clearForces();
							for(byte i = 0; i < 8; i++)
								auxs[i].setActive(false);
						}
					}
				}
				
				// cameraWay 1 pans left 8 units per tick from 720 to the launcher at 240 (60
				// ticks); 2 pans right back to 720. Each direction clamps at its end and stops.
				if(cameraWay > 0)
				{
					if(cameraWay == 1)
					{
						if((cameraCenter -= 8) < 240)
						{
							cameraWay = 0;
							cameraCenter = 240;
						}
						mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
					}
					else
					{
						// During the first ticks of the right pan the launcher shows tiles 1, 2
						// and 3, and it returns to tile 0 when the pan ends.
						if(cameraCenter == 248)mEarSp.setCurrentTileIndex(1);
						else if(cameraCenter == 256)mEarSp.setCurrentTileIndex(2);
						else if(cameraCenter == 264)mEarSp.setCurrentTileIndex(3);
						if((cameraCenter += 8) > 720)
						{
							cameraWay = 0;
							cameraCenter = 720;
							mEarSp.setCurrentTileIndex(0);
						}
						mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
					}
				}
			}				
		});
	
	private Sprite mBackgroundSp;
	private Sprite mWallSp[];
	private TextureRegion mWallRg[];
	private Sprite mCarriageSp;
	private TiledSprite mEarSp;
	/**
	 * 0 = still, 1 = pan to launcher, 2 = pan to targets. It starts at 1, but the game loop only
	 * runs after the 3 s delay in onLoadScene.
	 */
	private byte cameraWay = 1;
	private TiledSprite mPauseSp;
	private Sprite mResetSp;
	private Sprite mMenuSp; 
	private TiledSprite mSoldierSp[];
	private TiledTextureRegion mSoldierRg[];
	private TiledSprite mExplosionSp;
	private Sprite mGrenadeSp;
	private TiledSprite mExploSoldSp[];
	private TiledTextureRegion mExploSoldRg[];
	
	private Sprite mBlackSp;
	private Sprite mNextSp;
	private Text mLevel;
	private Sprite mShootSp[];
	private Text mSucceed;
	private Text mFailed;
	private Sprite mStarSp[];
	
	private Sprite mBarProSp;
	private Sprite mBarSp;
	/**
	 * -15 is the idle value; see the explosion block in handleGame.
	 */
	private byte toExplode = -15;
	
	/**
	 * Camera x centre in level units: 720 shows the targets and 240 the launcher. Aiming, throwing
	 * and the power bar depend on it being exactly 240.
	 */
	private short cameraCenter = 720;
	private boolean pause = false;
	private boolean throwin = false;
	/**
	 * Aim in radians, kept in [-1.3, 0]; angleBef is the last angle that played the aim sound.
	 */
	private float angle = 0, angleBef = angle;
	
	@Override
	public void onCreate(final Bundle pSavedInstanceState)
	{	super.onCreate(pSavedInstanceState);//Disable the default activity transition
	    overridePendingTransition(0, 0);
		System.gc();
	}
	
	@Override
	public Engine onLoadEngine()
	{
		this.getWindow().setFlags(	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		// The camera covers 480x320 level units through G.getX/G.getY, half of the 960-wide
		// background, which is why the camera pans.
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480),G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		return new Engine(engineOptions);
	}
	
	private int textureSize16, textureSize32, textureSize64, textureSize128,
				textureSize256, textureSize512, textureSize1024;
	@Override
	public void onLoadResources()
	{
		// Two layers are created, but all entities in this file go on layer 0.
		mScene = new Scene(2);
			// HDPI assets live in their own folder and need textures twice as large, so every
			// texture size is taken from these fields.
			if(G.hdpi)
			{
				TextureRegionFactory.setAssetBasePath("hdpi/");
				textureSize16 = 32; textureSize32 = 64; textureSize64 = 128; textureSize128 = 256; textureSize256 = 512; textureSize512 = 1024; textureSize1024 = 2048;
			}
			else
			{
				TextureRegionFactory.setAssetBasePath("mdpi/");
				textureSize16 = 16; textureSize32 = 32; textureSize64 = 64; textureSize128 = 128; textureSize256 = 256; textureSize512 = 512; textureSize1024 = 1024;
			}
			
			//Background
			final Texture mBackgroundTx = new Texture(textureSize1024, textureSize512, TextureOptions.NEAREST);
			final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "fondo_4.png", 0, 0);
			mBackgroundSp = new Sprite(0, 0, G.getX(960), G.getY(320), mBackgroundRg)
			{
				@Override
				protected void onInitDraw(final GL10 pGL)
				{
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
			};
			mScene.getLayer(0).addEntity(mBackgroundSp);
			mEngine.getTextureManager().loadTexture(mBackgroundTx);
			//Floor
			switch(G.level)
			{
				// Floor images match the static boxes made in createWorld: level 20's
				// createStatic(70, 30, 720, 245) has its top-left at 720-70 = 650, 245-30 = 215
				// and a size of 140x60.
				case 20:
					final Texture mFloorTx = new Texture(textureSize256, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro20.png", 0, 0);
					mScene.getLayer(0).addEntity(new Sprite(G.getX(650), G.getY(215), G.getX(140), G.getY(60), mFloorRg.clone()));
					mScene.getLayer(0).addEntity(new Sprite(G.getX(480), G.getY(215), G.getX(140), G.getY(60), mFloorRg.clone()));
					mScene.getLayer(0).addEntity(new Sprite(G.getX(820), G.getY(215), G.getX(140), G.getY(60), mFloorRg.clone()));
					mEngine.getTextureManager().loadTexture(mFloorTx);
					break;
				case 21:
					final Texture mFloorTx1 = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					final TextureRegion mFloorRg1 = TextureRegionFactory.createFromAsset(mFloorTx1, this, "muro11.png", 0, 0);
					mScene.getLayer(0).addEntity(new Sprite(G.getX(880), G.getY(100), G.getX(64), G.getY(64), mFloorRg1));
					mEngine.getTextureManager().loadTexture(mFloorTx1);
					break;
				case 22:
					final Texture mFloorTx2 = new Texture(textureSize256, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					final TextureRegion mFloorRg2 = TextureRegionFactory.createFromAsset(mFloorTx2, this, "muro22.png", 0, 0);
					mScene.getLayer(0).addEntity(new Sprite(G.getX(480), G.getY(147), G.getX(230), G.getY(128), mFloorRg2.clone()));
					// The first sprite got a clone before the flip, so only the second shows the
					// mirrored image.
					mFloorRg2.setFlippedHorizontal(true);
					mScene.getLayer(0).addEntity(new Sprite(G.getX(730), G.getY(147), G.getX(230), G.getY(128), mFloorRg2));
					mEngine.getTextureManager().loadTexture(mFloorTx2);
					break;
				default: break;
			}
			
			//Walls
			final Texture[] mWallTx = new Texture[15];
			mWallRg = new TextureRegion[15];

			// Three sets of five wall images ob0..ob14. Within each set, index i%5 gives the shape
			// used by createDynamic: 0, 1 and 3 boxes, 2 circle, 4 triangle.
			for(byte i = 0; i < 15; i += 5)
			{
				mWallTx[i] = new Texture(textureSize32, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mWallRg[i] = TextureRegionFactory.createFromAsset(mWallTx[i], this, "ob" + (i) + ".png", 0, 0);
				mWallTx[i+1] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mWallRg[i+1] = TextureRegionFactory.createFromAsset(mWallTx[i+1], this, "ob" + (i+1) + ".png", 0, 0);
				mWallTx[i+2] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mWallRg[i+2] = TextureRegionFactory.createFromAsset(mWallTx[i+2], this, "ob" + (i+2) + ".png", 0, 0);
				
				mWallTx[i+3] = new Texture(textureSize16, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mWallRg[i+3] = TextureRegionFactory.createFromAsset(mWallTx[i+3], this, "ob" + (i+3) + ".png", 0, 0);
				mWallTx[i+4] = new Texture(textureSize64, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mWallRg[i+4] = TextureRegionFactory.createFromAsset(mWallTx[i+4], this, "ob" + (i+4) + ".png", 0, 0);
			}
			
			mEngine.getTextureManager().loadTextures(mWallTx);
		
			//Soldiers
			final Texture[] mSoldierTx = new Texture[2];
			mSoldierRg = new TiledTextureRegion[2];
			
			// 4x1 tiles for soldiers with sprite id 0 and 3x3 for id 1. fourFrameTile and
			// nineFrameTile wrap at these counts.
			mSoldierTx[0] = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mSoldierRg[0] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[0], this, "d0.png", 0, 0, 4, 1);
			mSoldierTx[1] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mSoldierRg[1] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[1], this, "d1.png", 0, 0, 3, 3);
			
			mEngine.getTextureManager().loadTextures(mSoldierTx);
		
			//Carriage
			final Texture mCarriageTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			final TextureRegion mCarriageRg = TextureRegionFactory.createFromAsset(mCarriageTx, this, "cuerpo.png", 0, 0);
			mCarriageSp = new Sprite(G.getX(60), G.getY(235), G.getX(70), G.getY(40), mCarriageRg);
			mScene.getLayer(0).addEntity(mCarriageSp);
			mEngine.getTextureManager().loadTexture(mCarriageTx);
				//Ear
				final Texture mEarTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TiledTextureRegion mEarRg = TextureRegionFactory.createTiledFromAsset(mEarTx, this, "canon.png", 0, 0, 2, 2);
				mEarSp = new TiledSprite(G.getX(104), G.getY(250), G.getX(48), G.getY(20), mEarRg);
				mEarSp.setRotationCenter(0, G.getY(10));
				mScene.getLayer(0).addEntity(mEarSp);
				mEngine.getTextureManager().loadTexture(mEarTx);
		
			
			//Grenades
			final Texture mGrenadeTx = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			final TextureRegion mGrenadeRg = TextureRegionFactory.createFromAsset(mGrenadeTx, this, "granada2.png", 0, 0);
			// The grenade region is also cloned for the ammo icons, and its texture is loaded only
			// further down, once those icons exist.
			mGrenadeSp = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
			mScene.getLayer(0).addEntity(mGrenadeSp);
			//Explosion
			final Texture mExplosionTx = new Texture(textureSize512, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			final TiledTextureRegion mExplosionRg = TextureRegionFactory.createTiledFromAsset(mExplosionTx, this, "explosion.png", 0, 0, 7, 2);
			mExplosionSp = new TiledSprite(-1000, 0, G.getX(58), G.getY(52), mExplosionRg);
			// The explosion sheet tile is 58x52 and is drawn three times larger around its centre
			// (29, 26), the same offset used to place it at the blast point.
			mExplosionSp.setScaleCenter(G.getX(29), G.getY(26));
			mExplosionSp.setScale(3);
			mScene.getLayer(0).addEntity(mExplosionSp);	
			
			mEngine.getTextureManager().loadTexture(mExplosionTx);
			
			//Explo Soldier
			final Texture[] mExploSoldTx = new Texture[4];
			mExploSoldRg = new TiledTextureRegion[4];
			
			mExploSoldTx[0] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mExploSoldRg[0] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[0], this, "explo0.png", 0, 0, 3, 3);
			for(byte i = 1; i < 4; i++)
			{
				mExploSoldTx[i] = new Texture(textureSize256, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA); mExploSoldRg[i] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[i], this, "explo" + i + ".png", 0, 0, 3, 3);
			}
			
			mEngine.getTextureManager().loadTextures(mExploSoldTx);
			
			
			//Black
			final Texture mBlackTx = new Texture(textureSize16, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "black.png", 0, 0);
			mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);		
			mEngine.getTextureManager().loadTexture(mBlackTx);
				//Bar Progress
				final Texture mBarProTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mBarProRg = TextureRegionFactory.createFromAsset(mBarProTx, this, "barra_progreso.png", 0, 0);
				mBarProSp = new Sprite(G.getX(40), G.getY(290), G.getX(128), G.getY(16), mBarProRg);
				mEngine.getTextureManager().loadTexture(mBarProTx);
		
				//Bar
				final Texture mBarTx = new Texture(textureSize256, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mBarRg = TextureRegionFactory.createFromAsset(mBarTx, this, "barra.png", 0, 0);
				mBarSp = new Sprite(G.getX(43), G.getY(293), G.getX(122), G.getY(10), mBarRg);
				mEngine.getTextureManager().loadTexture(mBarTx);
				
				//Pause
				final Texture mPauseTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this, "pause.png", 0, 0, 2, 1);
				// Toggles pause by removing or adding the game loop handler; physics, timers and
				// camera all stop with it.
				mPauseSp = new TiledSprite(G.getX(420), G.getY(278), G.getX(40), G.getY(40), mPauseRg)
				{
					@Override
					public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							pause = !pause;
							if(pause)
							{
								mEngine.unregisterUpdateHandler(handleGame);
								mPauseSp.setCurrentTileIndex(1);
							}
							else
							{
								mEngine.registerUpdateHandler(handleGame);
								mPauseSp.setCurrentTileIndex(0);
							}
							if(mSounds != null) mSounds[5].play();
						}
						return true;
					}
				};
				mEngine.getTextureManager().loadTexture(mPauseTx);
				
				//Reset
				final Texture mResetTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this, "reset.png", 0, 0);
				mResetSp = new Sprite(G.getX(360), G.getY(278), G.getX(40), G.getY(40), mResetRg)
				{
					@Override
					public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
						if(event.getAction() == MotionEvent.ACTION_DOWN && !isFinishing())
						{
							if(mSounds != null) mSounds[5].play();
							mResetSp.setAlpha(0.5f);
							// Restart reopens this activity for the same level and finishes the
							// current one; the isFinishing check stops a second tap from starting
							// it twice.
							startActivity(new Intent(World4.this, World4.class));
							finish();
						}
						return true;
					}
				};
				mResetSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
				mEngine.getTextureManager().loadTexture(mResetTx);
				
				//Menu
				final Texture mMenuTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mMenuRg = TextureRegionFactory.createFromAsset(mMenuTx, this, "men.png", 0, 0);
				mMenuSp = new Sprite(G.getX(300), G.getY(278), G.getX(40), G.getY(40), mMenuRg)
				{
					@Override
					public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
						if(event.getAction() == MotionEvent.ACTION_DOWN && !isFinishing())
						{
							if(mSounds != null) mSounds[5].play();
							mMenuSp.setAlpha(0.5f);
							startActivity(new Intent(World4.this, Menu.class));
							finish();
						}
						return true;
					}
				};
				mMenuSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
				mEngine.getTextureManager().loadTexture(mMenuTx);
				
				//Next
				final Texture mNextTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this, "cont.png", 0, 0);
				mNextSp = new Sprite(-1000, 0, G.getX(60), G.getY(60), mNextRg)
				{
					@Override
					public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
						if(event.getAction() == MotionEvent.ACTION_DOWN && !isFinishing())
						{
							if(mSounds != null) mSounds[5].play();
							mNextSp.setAlpha(0.5f);
							// Levels up to 24 open in this activity again; reaching 25 resets the
							// level to 0 and goes to the menu.
							if(++G.level < 25)
								startActivity(new Intent(World4.this, World4.class));
							else
							{
								G.level = 0;
								startActivity(new Intent(World4.this, Menu.class));
							}
							finish();
						}
						return true;
					}
				};
				mNextSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
				mEngine.getTextureManager().loadTexture(mNextTx);
				
				//Text Level
				final Texture mLevelTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final Font mFontLv = new Font(mLevelTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20), true, Color.rgb(0, 255, 255));
				// The label is worked out from the level number: level 20 shows "Level  5_1", and
				// level 24 shows "Level  5_5".
				mLevel = new Text(G.getX(10), G.getY(10), mFontLv, "Level  5_" + (G.level - 19));
				mEngine.getTextureManager().loadTextures(mLevelTx);
				mEngine.getFontManager().loadFont(mFontLv);
				
				//Shoot
				mShootSp = new Sprite[3];
				for(byte i = 0; i < 3; i++)
				{
					// Icons sit 16 units apart from x = 10. They are built at x = -1000, and that
					// construction position is where reset() puts them back when a throw uses one
					// up.
					mShootSp[i] = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
					mShootSp[i].setPosition(G.getX(10 + i*16), G.getY(42));
				}
				mEngine.getTextureManager().loadTexture(mGrenadeTx);
				
				//Text Succeed
				final Texture mSucceedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final Font mFontSd = new Font(mSucceedTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50), true, Color.WHITE);
				mSucceed = new Text(-1000, 0, mFontSd, "SUCCEED", HorizontalAlign.CENTER);
				mEngine.getTextureManager().loadTextures(mSucceedTx);
				mEngine.getFontManager().loadFont(mFontSd);

				final Texture mStarTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final TextureRegion mStarRg = TextureRegionFactory.createFromAsset(mStarTx, this, "star.png", 0, 0);
				mStarSp = new Sprite[3];
				for(byte i = 0; i < 3; i++)
					mStarSp[i] = new Sprite(-1000, 0, G.getX(64), G.getY(64), mStarRg.clone());
				mEngine.getTextureManager().loadTexture(mStarTx);
				
				//Text Fail
				final Texture mFailedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				final Font mFontFd = new Font(mFailedTx, Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50), true, Color.WHITE);
				mFailed = new Text(-1000, 0, mFontFd, "FAILED", HorizontalAlign.CENTER);
				mEngine.getTextureManager().loadTextures(mFailedTx);
				mEngine.getFontManager().loadFont(mFontFd);

		// If any audio asset fails to load, mSounds becomes null and every play call checks for
		// that, so the game runs without sound effects.
		try
		{
			//Music
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/noche.ogg");
			mMusic.setLooping(true);
			mMusic.setVolume(G.volume*0.1f); mMusic.play();
			
			//Sound
			SoundFactory.setAssetBasePath("sounds/");
			mSounds = new Sound[14];
			mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "throw.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "explosion2.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream0.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream1.ogg");
			mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream2.ogg");
			mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "correct.ogg");
			mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "star.ogg");
			mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
			mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
			mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "angle.ogg");
			mSounds[10] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "wood.ogg");
			mSounds[11] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "plastic.ogg");
			mSounds[12] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "concrete.ogg");
			mSounds[13] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "granada.ogg");
			// Effects use G.volume directly, while music uses a tenth of it.
			for(byte i = 0; i < mSounds.length; i++)
				mSounds[i].setVolume(G.volume);
		}
		catch(final Exception e){ mSounds = null; }
	}
	
	@Override
	public Scene onLoadScene()
	{
		// Bodies and sprites are built at once, but the HUD, the game loop, contacts and touch
		// input are attached 3 s later by the runnable below, so the level can be seen before play
		// starts.
		createWorld();
		mEngine.setScene(mScene);
		
		final Handler handler = new Handler();
		final Runnable r = new Runnable()
		{
			public void run()
			{
				mHUD.getTopLayer().addEntity(mBlackSp);
				mBlackSp.setVisible(false);
				mHUD.getTopLayer().addEntity(mBarSp);
				mHUD.getTopLayer().addEntity(mBarProSp);
				mHUD.getTopLayer().addEntity(mPauseSp);
				mHUD.getTopLayer().addEntity(mResetSp);
				mHUD.getTopLayer().addEntity(mMenuSp);
				mHUD.getTopLayer().addEntity(mNextSp);
				mHUD.getTopLayer().addEntity(mLevel);
				mHUD.getTopLayer().addEntity(mSucceed);
				mHUD.getTopLayer().addEntity(mFailed);
				for(byte i = 0; i < 3; i++)
				{
					mHUD.getTopLayer().addEntity(mShootSp[i]);
					mHUD.getTopLayer().addEntity(mStarSp[i]);
				}
				mCamera.setHUD(mHUD);
				mCamera.getHUD().registerTouchArea(mPauseSp);
				mCamera.getHUD().registerTouchArea(mResetSp);
				mCamera.getHUD().registerTouchArea(mMenuSp);
				mCamera.getHUD().registerTouchArea(mNextSp);
				mEngine.registerUpdateHandler(handleGame);
				mWorld.setContactListener(mContacts);
					
				mScene.setOnSceneTouchListener(World4.this);
				System.gc();
				// The runnable was posted once with postDelayed, so this only clears any copy
				// still queued.
				handler.removeCallbacks(this);
			}
		};
		handler.postDelayed(r, 3000);
    	mCamera.setCenter(G.getX(720), G.getY(160));
		return mScene;
	}
		
	/**
	 * Builds the floor, the grenade, eight explosion helpers and the level's walls and soldiers;
	 * the walls, soldiers and related arrays must be sized before createDynamic and createSoldier
	 * fill them by index. It disposes poly and circle at the end, so createStatic, createDynamic
	 * and createSoldier only work while this method runs.
	 */
	public void createWorld()
	{
				//Statics - Dynamics
		createStatic(960, 45, 960, 320);//FLOOR4
		
		//Grenade
		circle.setRadius(6);
		bodyDef.position.x = -1000;
		bodyDef.position.y = 0;
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		grenade = mWorld.createBody(bodyDef);
		fixt.shape = circle;
		fixt.density = 0.0005f;
		// Only the grenade bounces; restitution goes back to 0 right after, so no later body in
		// fixt inherits it.
		fixt.restitution = 0.1f;//Elastic
		grenade.createFixture(fixt);
		grenade.setAngularDamping(0.4f);
		grenade.setUserData(88);
		grenade.setActive(false);
		fixt.restitution = 0;
		
		//Auxiliaries
		byte i;
		// Helper bodies start inactive at x = -100 and are used only by the blast block in
		// handleGame.
		auxs = new Body[8];
		for(i = 0; i < 8; i++)
		{
			circle.setRadius(6);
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
		
		byte nWalls;
		switch(G.level)
		{	
			case 20:
				createStatic(70, 30, 720, 245);
				createStatic(70, 30, 550, 245);
				createStatic(70, 30, 890, 245);
				
				// The counts here must match the highest idBody passed to createDynamic plus one,
				// and goal must match the createSoldier calls, because both are used as array
				// sizes and goal is also the count left to kill.
				nWalls = 12;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				
				createDynamic(8, 32, 490, 183, 3, 0);
				createDynamic(8, 32, 550, 183, 3, 1);
				createDynamic(8, 32, 610, 183, 3, 2);
				createDynamic(68, 30, 550, 121, 4, 3);
				createDynamic(8, 32, 660, 183, 8, 4);
				createDynamic(8, 32, 720, 183, 8, 5);
				createDynamic(8, 32, 780, 183, 8, 6);
				createDynamic(68, 30, 720, 121, 9, 7);
				createDynamic(8, 32, 830, 183, 13, 8);
				createDynamic(8, 32, 890, 183, 13, 9);
				createDynamic(8, 32, 950, 183, 13, 10);
				createDynamic(68, 30, 890, 121, 14, 11);
				
				goal = 6;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(520, 195, 1, 0);
				createSoldier(580, 195, 0, 1);
				createSoldier(690, 195, 1, 2);
				createSoldier(750, 195, 0, 3);
				createSoldier(860, 195, 1, 4);
				createSoldier(920, 195, 0, 5);
				break;
			case 21:
				createStatic(32, 32, 912, 132);
				
				nWalls = 8;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				
				createDynamic(8, 32, 500, 243, 13, 0);
				createDynamic(8, 32, 600, 243, 8, 1);
				createDynamic(8, 32, 700, 243, 13, 2);
				createDynamic(8, 32, 800, 243, 3, 3);
				createDynamic(16, 16, 500, 195, 2, 4);
				createDynamic(16, 16, 600, 195, 7, 5);
				createDynamic(16, 16, 700, 195, 12, 6);
				createDynamic(16, 16, 800, 195, 2, 7);
				
				goal = 1;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(912, 80, 1, 0);
				break;
			case 22:
				createStatic(32, 64, 512, 211);
				createStatic(32, 64, 928, 211);
				createStatic(115, 32, 595, 179);
				createStatic(115, 32, 845, 179);
				
				// Levels with no dynamic walls still get empty arrays so the game loop's wall loop
				// runs zero times.
				nWalls = 0;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				
				goal = 4;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(660, 255, 0, 0);
				createSoldier(780, 255, 0, 1);
				createSoldier(595, 127, 1, 2);
				createSoldier(845, 127, 1, 3);
				break;
			case 23:
				createStatic(16, 40, 600, 40);
				createStatic(16, 70, 600, 205);
				
				nWalls = 7;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				
				createDynamic(8, 32, 660, 243, 3, 0);
				createDynamic(8, 32, 720, 243, 13, 1);
				createDynamic(8, 32, 780, 243, 3, 2);
				createDynamic(68, 8, 720, 203, 10, 3);
				createDynamic(8, 32, 690, 163, 8, 4);
				createDynamic(8, 32, 750, 163, 8, 5);
				createDynamic(38, 20, 720, 111, 4, 6);
				
				goal = 3;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(720, 175, 1, 0);
				createSoldier(690, 255, 0, 1);
				createSoldier(750, 255, 1, 2);
				break;
			case 24:
				createStatic(8, 25, 690, 250);
				createStatic(8, 25, 750, 250);
				createStatic(20, 8, 740, 217);
				
				createStatic(8, 100, 580, 175);
				
				createStatic(8, 25, 790, 250);
				createStatic(8, 25, 850, 250);
				createStatic(20, 8, 840, 217);
				
				nWalls = 0;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				
				goal = 2;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(720, 255, 1, 0);
				createSoldier(820, 255, 0, 1);
				break;
		}
		
		// Box2D copies shape data into each fixture, so the shared shapes are no longer needed
		// once all bodies exist.
		poly.dispose();
		circle.dispose();
	}
	
	public void killSoldier(final int id)
	{
		// A hit kills only if the soldier moves faster than 14. The explosion sprite sits at x =
		// -1000 until a kill places it, so the x < 0 check lets each soldier die only once.
		if(soldiers[id].getLinearVelocity().len() > 14 && mExploSoldSp[id].getX() < 0)
		{
			// When the last soldier dies the end comes 80 ticks later, replacing any longer
			// countdown started by the last throw.
			if(--goal == 0)
				toEnd = 80;
			killPos.set(soldiers[id].getPosition());
			// Each variant's offset equals the rotation centre set in createSoldier, so the death
			// sprite turns about the soldier's position.
			switch(toGone[id])
			{
				case 0:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 16), G.getY(killPos.y - 20));
					break;
				case 1:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 28), G.getY(killPos.y - 28));
					break;
				case 2:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 28), G.getY(killPos.y - 43));
					break;
				case 3:
					mExploSoldSp[id].setPosition(G.getX(killPos.x - 31), G.getY(killPos.y - 36));
					break;
			}
			mExploSoldSp[id].setRotation(soldiers[id].getAngle()*toDeg);
			// Starts the 8-step death countdown; the variant value is no longer needed after this
			// point.
			toGone[id] = 8;
			// getRandom(1.6, 4.4) rounds to 2, 3 or 4, one of the three scream sounds.
			if(mSounds != null) mSounds[getRandom(1.6, 4.4)].play();
		}
	}
	
	public void endGame()
	{
		// Called from the update thread, so the work is posted to the UI thread; it removes the
		// game loop first so nothing moves while results show.
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				mEngine.unregisterUpdateHandler(handleGame);
				mBlackSp.setVisible(true);
				mLevel.setPosition(-1000, 0);
				mShootSp[0].reset(); mShootSp[1].reset(); mShootSp[2].reset();
				mBarProSp.setPosition(-1000, 0); mBarSp.setPosition(-1000, 0);
				mPauseSp.setPosition(-1000, 0);
				mMenuSp.setWidth(G.getX(60)); mMenuSp.setHeight(G.getY(60));
				mResetSp.setWidth(G.getX(60)); mResetSp.setHeight(G.getY(60));
				// goal is 0 only if every soldier was killed before the countdown ran out;
				// otherwise the level counts as failed.
				if(goal == 0)
				{
					mSucceed.setPosition(G.getX(240) - mSucceed.getRotationCenterX(), G.getY(80) - mSucceed.getRotationCenterY());
					mMenuSp.setPosition(G.getX(130), G.getY(220));
					mResetSp.setPosition(G.getX(210), G.getY(220));
					mNextSp.setPosition(G.getX(290), G.getY(220));
					if(mSounds != null) mSounds[7].play();
					
					// Stars appear in a chain: the first appears when the text finishes scaling
					// from 1.5 to 1.0, the second 0.5 s later if any throws were left, and the
					// third 0.5 s after that if more than one was left.
					mSucceed.addShapeModifier(new ScaleModifier(1.2f, 1.5f, 1.0f, new IShapeModifier.IShapeModifierListener(){
						@Override
						public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape)
						{
							mStarSp[0].setPosition(G.getX(114), G.getY(130));
							if(mSounds != null) mSounds[6].play();
							if(shoots > 0)
							mStarSp[0].addShapeModifier(new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener(){
								@Override
								public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape)
								{
									mStarSp[1].setPosition(G.getX(208), G.getY(130));
									if(mSounds != null) mSounds[6].play();
									if(shoots > 1)
									mStarSp[1].addShapeModifier(new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener(){
										@Override
										public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape)
										{
											mStarSp[2].setPosition(G.getX(302), G.getY(130));
											if(mSounds != null) mSounds[6].play();
										}
									}));
								}
							}));
						}
					}));
					// stages has one character per level, indexed by G.level: '0' locked, '1'
					// open, '2'..'4' cleared with one to three stars. For example, finishing with
					// 1 throw left stores '3'.
					char[] st = G.stages.toCharArray();
					if(shoots == 0)
						st[G.level] = '2';
					else if(shoots == 1)
						st[G.level] = '3';
					else
						st[G.level] = '4';
					// Unlocks the next level only if it is still locked, so an earlier star rating
					// is not lowered back to '1'; level 24 has no next level.
					if(G.level < 24 && st[G.level + 1] == '0')
						st[G.level + 1] = '1';
					final SharedPreferences settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
					G.stages = String.valueOf(st);
					
					final SharedPreferences.Editor editor = settings.edit();
					editor.putString("stages", G.stages);
					editor.commit();
				}
				else
				{
					mFailed.setPosition(G.getX(240) - mFailed.getRotationCenterX(), G.getY(110) - mFailed.getRotationCenterY());
					mFailed.addShapeModifier(new ScaleModifier(1.5f, 1.5f, 1.0f));
					mMenuSp.setPosition(G.getX(170), G.getY(180));
					mResetSp.setPosition(G.getX(250), G.getY(180));
					if(mSounds != null) mSounds[8].play();
				}
			}
		});
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event)
	{
		// Touches do nothing while paused or once every throw is used.
		if(!pause)
		if(shoots != 0)
		{
			// Lifting the finger throws when the camera is on the launcher, or starts the pan
			// there when it is on the targets; during a pan it does nothing.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(cameraCenter == 240)
					throwin = true;
				else if(cameraCenter == 720)
				{
					System.gc();
					cameraWay = 1;
				}
			}
			else if(cameraCenter == 240)
			{
				// The aim is the direction from the launcher pivot (104, 260) to the finger.
				// Screen y grows downward, so aiming above the pivot gives a negative angle.
				angle = (float) Math.atan2(event.getY() - G.getY(260), event.getX() - G.getX(104));
				// Clamps between horizontal (0) and -1.3 rad, about 74° upward.
				if(angle > 0) angle = 0; else if(angle < -1.3f) angle = -1.3f;
				// The sound and the barrel rotation only update once the aim has moved more than
				// 0.05 rad since the last update, which limits the sounds while dragging.
				if(angle < angleBef - 0.05 || angle > angleBef + 0.05)
				{
					if(mSounds != null) mSounds[9].play();
					angleBef = angle;
					mEarSp.setRotation(angle*toDeg);
				}
			}
		}
		return true;
	}
	
	/**
	 * Makes a static box of half-size hw x hh centred at (px, py), tagged -1 so the contact
	 * listener treats it as ground.
	 */
	public void createStatic(final float hw, final float hh, final float px, final float py)
	{
		poly.setAsBox(hw, hh);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.StaticBody;
		final Body b = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		b.createFixture(fixt);
		b.setUserData(-1);
	}
	
	public void createDynamic(final float hw, final float hh, final float px, final float py, final int idSprite, final int idBody)
	{
		// The shape comes from idSprite: 4, 9 and 14 are triangles with the apex at the top (-hh,
		// since y points down), 2, 7 and 12 are circles of radius hw, and all others are boxes.
		if(idSprite == 4 || idSprite == 9 || idSprite == 14)
		{
			vxTri[0].set(0, -hh);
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
		}
		else if(idSprite == 2 || idSprite == 7 || idSprite == 12)
		{
			circle.setRadius(hw);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		}
		else
		{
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
		// The sprite starts at the body's top-left and is 2*hw x 2*hh; the game loop keeps the
		// same offsets through hWidths and hHeights.
		mWallSp[idBody] = new Sprite(G.getX(px - hw), G.getY(py - hh), G.getX(2*hw), G.getY(2*hh), mWallRg[idSprite].clone());
		mScene.getLayer(0).addEntity(mWallSp[idBody]);
		
		// Circles get less angular damping (0.1) than other shapes (0.4), so they keep rolling.
		if(idSprite == 2 || idSprite == 7 || idSprite == 12)
			walls[idBody].setAngularDamping(0.1f);
		else
			walls[idBody].setAngularDamping(0.4f);
		// The user data is the sprite id 0..14, which the contact listener reads to recognise wall
		// pieces.
		walls[idBody].setUserData(idSprite);
	}
	
	/**
	 * Each soldier is a 9x20 half-size box. Type 0 uses the 4-frame sheet and type 1 the 9-frame
	 * sheet, and each type picks one of two death animations at random.
	 */
	public void createSoldier(final float px, final float py, final int idSprite, final int idBody)
	{
		poly.setAsBox(9, 20);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		soldiers[idBody] = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		fixt.density = 0.0005f;
		soldiers[idBody].createFixture(fixt);
		if(idSprite == 0)
		{
			nineFrameSoldier[idBody] = false;
			mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17), G.getY(py - 22), G.getX(34), G.getY(44), mSoldierRg[idSprite].clone());
			// Type 0 gets death sheet 1 or 2 and type 1 gets sheet 0 or 3; toGone stores which, so
			// killSoldier can place the sprite with matching offsets.
			if(Math.random() > 0.5)
			{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(66), G.getY(48), mExploSoldRg[1].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(28));
				toGone[idBody] = 1;
			}
			else
			{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(64), G.getY(63), mExploSoldRg[2].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(43));
				toGone[idBody] = 2;
			}
		}
		else
		{
			nineFrameSoldier[idBody] = true;
			mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17), G.getY(py - 22), G.getX(40), G.getY(44), mSoldierRg[idSprite].clone());
			if(Math.random() > 0.5)
			{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(34), G.getY(40), mExploSoldRg[0].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(16), G.getY(20));
				toGone[idBody] = 0;
			}
			else
			{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(62), G.getY(56), mExploSoldRg[3].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(31), G.getY(36));
				toGone[idBody] = 3;
			}
		}
		mScene.getLayer(0).addEntity(mSoldierSp[idBody]);
		mScene.getLayer(0).addEntity(mExploSoldSp[idBody]);
		soldiers[idBody].setAngularDamping(0.4f);
		// 99 + index, so the contact listener can tell soldiers from walls (0..14), the helpers
		// (77) and the grenade (88).
		soldiers[idBody].setUserData(99 + idBody);
	}
	
	/**
	 * Rounds a uniform value in [inf, sup): for (9.6, 12.4), 10 and 12 each cover 0.9 of the range
	 * and 11 covers 1.0.
	 */
	public int getRandom(final double inf, final double sup)
	{
		return (int) Math.round((sup - inf)*Math.random() + inf);
	}
	
	@Override
	public void onLoadComplete() {}
	
	@Override
	public void onPause()
	{	super.onPause();
		if(mMusic != null)mMusic.pause();
	}
	
	@Override
	public void onResume()
	{	super.onResume();
		if(mMusic != null)mMusic.resume();
	}
	
	@Override
	public void onDestroy()
	{	super.onDestroy();
		// Clears scene touch areas and handlers before the Box2D world is disposed, so no handler
		// touches the world after it is gone.
		mEngine.getScene().clearChildScene();
		mEngine.getScene().clearTouchAreas();
		mEngine.getScene().clearUpdateHandlers();
		mWorld.dispose();
		System.gc();
	}
	
	/**
	 * Back ends the whole app process, not only this activity.
	 */
	@Override
	public void onBackPressed()
	{	Process.killProcess(Process.myPid());
	}
}
